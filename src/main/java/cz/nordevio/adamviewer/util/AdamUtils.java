package cz.nordevio.adamviewer.util;

import android.graphics.Color;

import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Page.KladnoType;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdamUtils {

    /**
     * Utility method to modify the color's alpha value, based on a fractional value.
     * @param color the base color
     * @param fraction 0.0f to 1.0f
     * @return the modified color
     */
    public static int adjustAlpha(int color, float fraction) {
        final int alpha = Math.round(Color.alpha(color) * fraction);
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
   }

    public static String[] getTabTitle(Menu menu) {
        String[] titles = new String[menu.getItems().size()];
        for (int i = 0; i < menu.getItems().size(); i++) {
            titles[i] = menu.getItems().get(i).getName();
        }
        return titles;
    }

    public static String[] getTabIcons (MobileApps mobileApps) {
        List<Tab> tabList = mobileApps.getTabList();
        String[] icons = new String[tabList.size()];

        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i).getType().getIcon() != null) {
                icons[i] = tabList.get(i).getType().getIcon().getFull().getUrl();
            }
        }
        return icons;
    }

    public static Tab checkIfTabWithThisNameExist(String name, List<Tab> tabList) {
        for (Tab t: tabList) {
            if (t.getName().equals(name)) {
                return t;
            }
        }
        return null;
    }

    public static String removeHashTag(String text) {
        if (text.contains("#")) {
            // pro jistotu r2
            Pattern p2 = Pattern.compile("(.*?)\\#(.*?)\\#", Pattern.DOTALL);
            Matcher m2 = p2.matcher(text);
            if (m2.find()) {
                text = m2.group(1);
            } else {
                text = "chyba";
            }
        }
        return text;
    }

    public static String removeHashFromSubtitle(String subtitleText, KladnoType pageType) {
        String output = subtitleText;

        // pouze pokud je tento blok s fd vsunul do basicu, tak tu fee informace a naopak, nikoli, pouze aktualni string musi byt take prítomen v pageSubtitle fd
        Pattern pfd = Pattern.compile("\\#(.*?)\\#(.*?)\\#", Pattern.DOTALL);
        Matcher mfd = pfd.matcher(subtitleText);

        String newSubtitleText = "";
        while (mfd.find()) {
            // zobrazuj, pokud je levelType fee a aktuální text se nachází v pageSubtitle fd
            if (mfd.group(1).equals("fd") && (pageType == KladnoType.FREE || pageType == KladnoType.BASIC || pageType == KladnoType.TOP)) {
                newSubtitleText = newSubtitleText + "" + mfd.group(2);
            }
            if (mfd.group(1).equals("bd") && (pageType == KladnoType.BASIC || pageType == KladnoType.TOP)) {
                newSubtitleText = newSubtitleText + "" + mfd.group(2);
            }
            if (mfd.group(1).equals("td") && (pageType == KladnoType.TOP)) {
                newSubtitleText = newSubtitleText + "" + mfd.group(2);
            }
            if (mfd.group(1).equals("d")) {
                newSubtitleText = newSubtitleText + "" + mfd.group(2);
            }
        }
        output = newSubtitleText;

        return output;
    }

    public static String kladnoLengthCutter(String input, final int numberToCut) {
        String output = input;

        int counter = 0;
        boolean ze = false;
        boolean stit = false;

        for (int i = 0; i < input.length(); i++) {
            // pokud to je startTag < ignoruj pismeno
            if (input.charAt(i) == '<') {
                ze = true;
            }
            // pokud to je specialni pismeno, ignoruj taq
            if (input.charAt(i) == '&') {
                stit = true;
            }
            // specialni pismeno konci
            if (input.charAt(i) == ';') {
                stit = false;
            }

            if (!ze && !stit) {
                counter++;
            }

            if (counter > numberToCut) {
                output = output.substring(0, i);
                break;
            }

            // pokud to opetovne je endTag > zaclonim psat
            if (input.charAt(i) == '>') {
                ze = false;
            }
        }

        return output;
    }

    public static String fixUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : AdamClient.getUrl() + url;
    }

    public static String getIcon(int icon) {
        String tmp = Integer.toHexString(icon);
        while (tmp.length() < 3) {
            tmp = '0' + tmp;
        }
        return String.valueOf(Character.toChars(Integer.parseInt("f" + tmp, 16)));
    }
}
