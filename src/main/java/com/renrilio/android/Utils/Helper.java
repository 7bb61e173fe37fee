package com.renrilio.android.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Helper {
    public static String getLocalization(){
        // Returns only the language part of the default locale, for example "en", with no country
        // code.
        return Locale.getDefault().getLanguage();

    }
    /**
     * Day-month-year with dashes; the property formatter below uses dots instead, and the time
     * formatter adds 24-hour hours and minutes.
     */
    public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    public static final SimpleDateFormat datePropertyFormatter = new SimpleDateFormat("dd.MM.yyyy");
    public static final SimpleDateFormat timeFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    /**
     * Font file names, kept as constants so every caller uses the same names.
     */
    public static final String FONT_SINCLAIR_BOLD = "sinclairboldscript.ttf";
    public static final String FONT_Medium="Roboto-Medium.ttf";
    public static final String FONT_Regular="Roboto-Regular.ttf";
    public static final String FONT_Bold="Roboto-Bold.ttf";



}
