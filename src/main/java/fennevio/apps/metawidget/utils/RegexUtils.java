/*
 * Regex replacement helpers that never throw on a bad pattern; an invalid expression leaves the
 * input unchanged.
 */
package fennevio.apps.metawidget.utils;

import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tiny.lib.log.Log2;
import tiny.lib.misc.util.StringUtils;

public class RegexUtils {

    /**
     * When regexTo is empty, the result is every match joined together: "a1b22" with "\\d+" gives
     * "122". Empty text, or both patterns empty, return text unchanged.
     */
    public static String replaceRegex(String text, String regexFrom, String regexTo) {
        String result = text;
        try {
            if (StringUtils.isEmpty(regexFrom) && StringUtils.isEmpty(regexTo)) {
                // nothing to replace
            } else if (!StringUtils.isEmpty(text)) {
                if (StringUtils.isEmpty(regexTo)) {
                    // no replacement given: keep only the matches
                    Pattern pExp = Pattern.compile(regexFrom);
                    Matcher m = pExp.matcher(text);
                    StringBuilder matches = new StringBuilder();
                    while (m.find())
                        matches.append(m.group());

                    result = matches.toString();
                } else {
                    result = text.replaceAll(regexFrom, regexTo);
                }
            }
        } catch (Exception e) {

        }

        Log2.debug("RegexUtils", ".processString(%s,%s,%s): result: %s", text, regexFrom, regexTo, result);

        return result;
    }

    /**
     * toString drops the spans, and the replaced plain text is parsed back through
     * HtmlUtils.htmlToSpanned.
     */
    public static Spanned replaceRegexSpanned(Spanned text, String regexFrom, String regexTo) {
        if (text == null)
            return text;

        if (StringUtils.isEmpty(regexFrom) && StringUtils.isEmpty(regexTo))
            return text;

        return HtmlUtils.htmlToSpanned(replaceRegex(text.toString(), regexFrom, regexTo));
    }

}
