/*
 * Runs the game on three screens, start, game and share, switched by toggling their visibility.
 * Taps and Back presses both raise a static actionCounter, which showMixInterstitial uses to show
 * a full-screen ad, taking turns between the AdsDialogOld dialog and Google's. The game button
 * starts push: a worker thread has the UI thread light lamps from index 10 down to a random index,
 * shows the light marker, and after a second moves to the share screen. That screen captures a
 * picture, which share writes to a JPEG and hands to a chooser.
 */
package com.solritia.fingerdynamometersimulator;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.solritia.appacheads.AdsDialogOld;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends AppCompatActivity  implements IUnityAdsListener, View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName() ;
    // определение размера устройства
    public static boolean isTabletModeDetermined = false;
    public static boolean isTabletMode = false;

    // для хранения информации в приложении
    DataKeeper dataKeeper;

    ScrollView gameScreen;
    RelativeLayout scale;
    /**
     * Written by the worker thread in push and lowered by runnables on the UI thread, so both
     * threads share it.
     */
    int lampIndex;
    int[] lampsId;
    /**
     * Lowest lamp index lit in the current push; it is set before the worker thread starts.
     */
    int random;

    Handler handler = new Handler();

    ImageView light;

    // настройки рекламы
    GoogleAd googleAd;

    RelativeLayout panelsLayout;

    /**
     * Set after a push starts and cleared only by switchShareToGame, so taps during the animation
     * do not start a second thread.
     */
    boolean isPushed;

    Bitmap resultPhoto;

    Bitmap sharePhoto;

    // путь к папке с фото
    File path;

    String currentPath;

    // количество действий с экраном
    static int actionCounter = 0;

    // чей черёд показа интерстешл рекламы: true - внутренней, false - гугловской
    static boolean isInnerAds;

    // ссылка на внутренние интерстешл рекламу
    AdsDialogOld dial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature must be requested before the content is set, and setContentView must
        // come before the init calls because they all use findViewById.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initAd();

        initListeners();

        initDataKeeper();

        initGameScreen();

        initLamps();

        // The return value is ignored here; the call is only made to fill the static isTabletMode
        // used by push.
        isTablet(this);


    }

    void lightOff() {

        // Hides all eleven lamps and the light marker, returning the scale to its unlit state.
        for (int i = 0 ; i < lampsId.length ; i++) {
            findViewById(lampsId[i]).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.light).setVisibility(View.INVISIBLE);


    }

    public boolean isTablet(Context context) {
        if (!isTabletModeDetermined) {
            Configuration config = context.getResources().getConfiguration();
            int smallestScreenWidth =  config.smallestScreenWidthDp;
            // The test uses the smallest screen width in dp: 600 or more counts as a tablet, so
            // 600 gives true and 411 gives false.
            if (smallestScreenWidth >= 600 ) {
                isTabletMode = true;
            }
            isTabletModeDetermined = true;
        }
        return isTabletMode;
    }

    void initGameScreen() {
        scale = findViewById(R.id.scale);
        gameScreen = findViewById(R.id.game_screen);
        // запрет нажатий по экрану, чтобы не мешать перелистыванию
        gameScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Consuming every touch keeps the user from scrolling the game screen; it moves
                // only through the fullScroll and smoothScrollTo calls in the code.
                return true;
            }
        });

    }

    private void initDataKeeper() {
        // подготавливаем класс для работы с хранимыми данными
        dataKeeper = new DataKeeper(this);
    }

    //
    // ИНИЦИАЛИЗАЦИЯ ОБРАБОТЧИКОВ КЛИКОВ
    //
    private void initListeners(){
        findViewById(R.id.button_start).setOnClickListener(this);
        findViewById(R.id.button_more).setOnClickListener(this);
        findViewById(R.id.game_button).setOnClickListener(this);
        findViewById(R.id.btn_repeat).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    /**
     * Инициалиция хранения id ламп
     */
    private void initLamps(){
        lampsId = new int[11];
        lampsId[0] = R.id.lamps_on_11;
        lampsId[1] = R.id.lamps_on_10;
        lampsId[2] = R.id.lamps_on_09;
        lampsId[3] = R.id.lamps_on_08;
        lampsId[4] = R.id.lamps_on_07;
        lampsId[5] = R.id.lamps_on_06;
        lampsId[6] = R.id.lamps_on_05;
        lampsId[7] = R.id.lamps_on_04;
        lampsId[8] = R.id.lamps_on_03;
        lampsId[9] = R.id.lamps_on_02;
        lampsId[10] = R.id.lamps_on_01;

        for (int i = 0 ; i < lampsId.length ; i++) {
            // Lamp i is moved down by i*191 px, so index 0 (lamps_on_11) sits at offset 0 and
            // index 10 (lamps_on_01) at 1910, the lowest.
            findViewById(lampsId[i]).setTranslationY(i*191);
        }
    }

    //
    // ИНИЦИАЛИЗАЦИЯ РЕКЛАМЫ
    //

    private void initAd() {

        // инициализация гугловской рекламы
        googleAd = new GoogleAd(this);

        // инициализация юнити рекламы
        UnityAds.init(this, getString(R.string.unity_id), this);
        UnityAds.changeActivity(this);

        // инициализация внутренней рекламы $ кэш картинок
        dial = new AdsDialogOld();
        dial.LoadAd("YOUR_SOLRITIA_ADS_APP_ID",this);

    }

    //
    // СПОСОБ ЧЕРЕДОВАНИЯ ПОКАЗА ВНУТРЕННЕЙ И ВНЕШНЕЙ РЕКЛАМЫ В НЕОБХОДИМЫХ КОЛИЧЕСТВАХ
    //
    void showMixInterstitial(boolean isBackAction) {

        // onClick and onBackPressed raise the counter before this runs, so the third counted
        // action brings it to 3, passes the test, resets it to 0 and shows an ad. Actions that
        // don't call this method still count.
        if (actionCounter>2) {
            actionCounter = 0;

            // если была нажата кнопка Назад и настал черёд внутренней рекламы
            if (isBackAction && isInnerAds && dial.isLoaded()) {
                dial.show(getFragmentManager(),"tag");
                isInnerAds = false;
                Log.e(TAG,"show inner");
            } else {
                // The AdsDialogOld ad is shown only on Back, and only when it has loaded.
                // Otherwise Google's ad is shown and the turn passes to the inner one, so a
                // forward action on the inner turn shows Google's ad again.
                googleAd.showInterstitial(0);
                isInnerAds = true;
                Log.e(TAG,"show google");
            }
        }
    }

    //
    // СПОСОБ ПОКАЗА РЕКЛАМЫ UNITY
    //
    public void showUnityAd() {

        if (UnityAds.canShow() && UnityAds.canShowAds()) { 
            UnityAds.show();
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.not_download), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These callbacks are required by IUnityAdsListener and do nothing here.
     */
    @Override
    public void onFetchCompleted() {
    }

    @Override
    public void onFetchFailed() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted(String s, boolean b) {
    }

    void switchStartToGame() {

        showMixInterstitial(false);

        // Starts the game screen scrolled to the bottom; push then scrolls upward from there as
        // lamps light.
        gameScreen.fullScroll(ScrollView.FOCUS_DOWN);

        findViewById(R.id.start_screen).setVisibility(View.INVISIBLE);
        findViewById(R.id.game_screen).setVisibility(View.VISIBLE);

    }

    void switchGameToStart() {

        findViewById(R.id.start_screen).setVisibility(View.VISIBLE);
        findViewById(R.id.game_screen).setVisibility(View.INVISIBLE);

    }

    // метод для скриншота счета
    private Bitmap takeScreenShot() {

        // Only share_panel is captured, not the whole screen; switchGameToShare calls this after
        // making the share screen visible.
        View view = findViewById(R.id.share_panel);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        int width = cache.getWidth();
        int height = cache.getHeight();

        Bitmap image = Bitmap.createBitmap(cache, 0, 0, width , height );
        view.destroyDrawingCache();
        return image;
    }

    void switchGameToShare() {

        showMixInterstitial(false);

        gameScreen.setDrawingCacheEnabled(true);
        // The game screen, with its lit lamps and light marker, is captured before lightOff clears
        // it, and the capture is shown in the screenshot view.
        resultPhoto = Bitmap.createBitmap(gameScreen.getDrawingCache());
        gameScreen.destroyDrawingCache();

        ImageView imageView = findViewById(R.id.screenshot);
        imageView.setImageBitmap(resultPhoto);

        findViewById(R.id.game_screen).setVisibility(View.INVISIBLE);
        findViewById(R.id.share_screen).setVisibility(View.VISIBLE);

        // The scroll is reset and the lamps turned off only after the capture, leaving the game
        // screen ready for the next push.
        gameScreen.fullScroll(ScrollView.FOCUS_DOWN);

        lightOff();

        // Taken after the screenshot view has been filled, so the shared image includes the
        // captured game screen.
        sharePhoto = takeScreenShot();
    }

    void switchShareToGame() {

        // Clearing the flag lets the game button start a new push.
        isPushed = false;

        findViewById(R.id.game_screen).setVisibility(View.VISIBLE);
        findViewById(R.id.share_screen).setVisibility(View.INVISIBLE);

    }

    // генерация папки с изображениями
    void generateFilePath() {

        // генерация папки с изображениями
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // If storage is not mounted, path keeps its previous value, which may be null, and
            // share() then fails to write the file and shares nothing.
            path = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "FDS Photos");
            // The result of mkdirs is ignored; if the folder can't be made, writing the file in
            // share throws IOException and share returns.
            if (!path.exists()) {
                if (!path.mkdirs()) {
                }
            }
        }
    }

    //
    // МЕТОД ПОДЕЛИТЬТЬСЯ ИЗОБРАЖЕНИЕМ
    //
    void share() {

        generateFilePath();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole JPEG, at quality 100, is built in memory before it is written to disk.
        sharePhoto.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The file name is fixed, so each share overwrites the previous file.
        File f = new File(path + File.separator + "share_file.jpg");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            // When the write fails, the method returns before the chooser opens, so nothing is
            // shared.
            return;
        }
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));

        Log.e(TAG, f.getPath());

        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_photo)));

    }

    void push() {

        lightOff();

        panelsLayout = findViewById(R.id.panels_layout);
        light = findViewById(R.id.light);

        light.setVisibility(View.INVISIBLE);
        // Gives 0 to 10, so the random == lampsId.length branch below is never taken.
        random = (int) (Math.random() * lampsId.length);
        // The integer division runs first: with a panel 2200 px high, 2200/11 = 200, and random 4
        // places the light 800 px down.
        light.setTranslationY(panelsLayout.getHeight() / lampsId.length * random);


        new Thread(new Runnable() {
            @Override
            public void run() {
                // счётчик уменьшается только в UI-потоке, после включения очередной лампы
                lampIndex = lampsId.length -1;
                // The worker reads lampIndex unsynchronized, so it may post more runnables than
                // needed; the check inside guards against that.
                while (lampIndex >= random) {
                    // handler was created on the main thread when the field was set, so both this
                    // post and the runOnUiThread inside it run on the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Repeats the test on the UI thread so surplus posts do
                                    // nothing once lampIndex has passed random.
                                    if (lampIndex >= random) {
                                        // For example, with a scale 3000 px high on a phone (250),
                                        // a start screen 1000 px high (1000/5 = 200) and lampIndex
                                        // 10, the target is 3000+250-200-(11-10)*191 = 2859; each
                                        // lower index scrolls 191 px higher.
                                        int height = scale.getHeight() + (isTabletMode?500:250) - findViewById(R.id.start_screen).getHeight()/5 - (lampsId.length - lampIndex) * 191;
                                        // Negative targets are clamped to the top of the scroll
                                        // view.
                                        if (height < 0) {
                                            height = 0;
                                        }
                                        if (random == lampsId.length) {
                                            height = scale.getHeight();
                                        }
                                        gameScreen.smoothScrollTo(0, height);
                                        // The lamp is shown and then the index lowered, both on
                                        // the UI thread, so each posted step lights the next lamp
                                        // up.
                                        findViewById(lampsId[lampIndex]).setVisibility(View.VISIBLE);
                                        lampIndex--;
                                    }
                                }
                            });
                        }
                    });
                    try {
                        // A 150 ms pause between posts sets the pace of the lamps lighting up.
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The light marker appears only after the loop has ended.
                        light.setVisibility(View.VISIBLE);
                    }
                });
                try {
                    // The lit scale stays on screen for one second before the share screen
                    // replaces it.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchGameToShare();
                    }
                });
            }
        }).start();
    }

    private void moreGames() {
        try {
            // Tries the store app link first and falls back to the web link when no activity can
            // handle the first.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(
                            R.string.market_app))));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(
                            R.string.market_web))));
        }
    }

    @Override
    public void onBackPressed() {

        actionCounter++;

        // Back goes from share to game and from game to start, and counts as an action that may
        // show the AdsDialogOld ad; on the start screen it falls through to the default behaviour.
        if (findViewById(R.id.share_screen).getVisibility() == View.VISIBLE) {
            showMixInterstitial(true);
            switchShareToGame();
        } else
        if (gameScreen.getVisibility() == View.VISIBLE) {
            showMixInterstitial(true);
            switchGameToStart();
        } else {
            super.onBackPressed();
        }
    }

    //
    // ПЕРЕХВАТ ВСЕХ НАЖАТИЙ
    //
    @Override
    public void onClick(View view) {

        actionCounter++;

        switch( view.getId() )
        {
            case R.id.button_start: {
                switchStartToGame();
                break;
            }
            case R.id.button_more: {
                moreGames();
                break;
            }
            case R.id.game_button: {
                // isPushed blocks repeated taps until the repeat button or Back from the share
                // screen calls switchShareToGame.
                if (!isPushed) {
                    push();
                    isPushed = true;
                }
                break;
            }
            case R.id.btn_repeat: {
                switchShareToGame();
                break;
            }
            case R.id.btn_share: {
                share();
                break;
            }
            default: break;
        }

    }


}
