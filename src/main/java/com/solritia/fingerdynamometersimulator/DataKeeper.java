package com.solritia.fingerdynamometersimulator;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Класс для работы с параметрами состояния приложения
 */
public class DataKeeper {

    // переменная ссылающаяся на активити
    public Activity activity;

    // переменная для сохранения данных
    public SharedPreferences sPref;

    //
    // КОНСТРУКТОРЫ
    //
    public DataKeeper(Activity activity) {
        this.activity = activity;
    }

    //
    // ЧТЕНИЕ ДАННЫХ
    //

    /**
     * Функция загрузки строкового параметра, при ошибке возвращает пустую строку
     */
    public String loadText(String name) {

        // Returned when the key is absent or the read throws, so callers cannot tell a missing
        // value from a stored empty one.
        String result = "";

        try {
            // Reopens the file named after the package on every call; loadText and saveText share
            // it.
            sPref = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
            result = sPref.getString(name, "");
        }catch (Exception e){}

        return result;
    }

    //
    // ЗАПИСЬ ДАННЫХ
    //
    public void saveText(String name, String value) {

        sPref = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);

        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(name, value);
        // apply() writes to disk in the background, so the method returns before the value is
        // persisted.
        ed.apply();
    }

}
