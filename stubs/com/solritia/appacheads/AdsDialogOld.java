// Stand-in for the inner-ads dialog library: a dialog whose ad never loads here.
package com.solritia.appacheads;

import android.app.Activity;
import android.app.DialogFragment;

public class AdsDialogOld extends DialogFragment {

    public void LoadAd(String appId, Activity activity) {
    }

    public boolean isLoaded() {
        return false;
    }
}
