/*
 * Turns HTML text into Android Spanned text and resolves link targets found in jsoup element trees
 * into absolute URLs. Parsing goes through Html.fromHtml with one shared image getter and one
 * shared tag handler. getAbsoluteLink collects the first href through the private find helpers and
 * hands it to makeSaneUri. makeSaneUri rewrites protocol-relative, root-relative and relative
 * links against the page URL. buildScriptTag wraps a raw text resource in an inline script
 * element.
 */
package fennevio.apps.metawidget.utils;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.Iterator;

import org.xml.sax.XMLReader;

import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.util.ResourceUtils;
import tiny.lib.misc.util.StringUtils;

public class HtmlUtils {

    /**
     * Supplies no drawable for any image source, so no image data is loaded through this getter.
     */
    private static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            return null;
        }
    };

    private static Html.TagHandler tagHandler = new Html.TagHandler() {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // Clears the output on img and a tags
            if("img".equalsIgnoreCase(tag)) {
                if(output != null) {
                    output.clear();
                }
            }
            else if("a".equalsIgnoreCase(tag)) {
                if(output != null) {
                    output.clear();
                }
            }
        }
    };

    /**
     * Looks for an href on el itself, then on its ancestors, then below it, and resolves the first
     * one found against the string from el.baseUri(). Returns "" when none is found.
     */
    public static String getAbsoluteLink(org.jsoup.nodes.Element el) {
        String url = el.baseUri();

        // An href on el itself is used without any tree walk. The ancestor search runs next and
        // checks el again before it climbs.
        if(el.attributes().hasKey("href"))
            return makeSaneUri(url, el.attr("href"));

        String href = findAncestorHref(el);

        if(!StringUtils.isEmpty(href))
            return makeSaneUri(url, href);
        else
            href = findChildHref(el);

        if(!StringUtils.isEmpty(href))
            return makeSaneUri(url, href);
        else
            return "";
    }

    public static Spanned htmlToSpanned(String html) {
        Spanned spanned;

        // Empty input skips parsing and gives an empty SpannableString.
        if(StringUtils.isEmpty(html))
            spanned = new SpannableString("");
        else
            spanned = Html.fromHtml(
                    html,
                    imageGetter,
                    tagHandler);

        return spanned;
    }

    public static Spanned sanitizeSpanned(Spanned html) {
        Spanned spanned;

        if(html == null) {
            spanned = new SpannableString("");
        }
        else {
            // toString keeps only the characters of html and drops its spans. That plain text is
            // then parsed again as HTML, so any markup-like text in it is interpreted.
            spanned = htmlToSpanned(html.toString());
        }

        return spanned;
    }

    public static String buildScriptTag(int forResource)  {
        StringBuilder script = new StringBuilder();
        // The raw resource text goes in unchanged between the script tags, with a newline on each
        // side.
        String scriptText = ResourceUtils.readRawText(AppContext.getContext(), forResource);

        script.append("<script type=\"text/javascript\">\n")
                .append(scriptText)
                .append("\n</script>");

        return script.toString();
    }

    private static String findChildHref(org.jsoup.nodes.Element el) {
        if(el == null)
            return "";
        else {
            Iterator iterator = el.children().iterator();

            String href;
            // The search is depth-first. Each child's own href is checked, then that child's whole
            // subtree, before the next sibling. So a deep href under the first child beats a
            // direct href on the second.
            while(iterator.hasNext()) {
                org.jsoup.nodes.Element child = (org.jsoup.nodes.Element)iterator.next();
                if(child.attributes().hasKey("href")) {
                    return child.attr("href");
                }

                href = findNestedHref(child, 1);
                if(!StringUtils.isEmpty(href)) {
                    return href;
                }
            }

            return "";
        }
    }

    private static String findNestedHref(org.jsoup.nodes.Element el, int level) {
        // The level cap bounds recursion. findChildHref checks depth 1 and starts here at level 1
        // for depth 2, so level 9 checks depth 10. Elements more than 10 levels below the start
        // are never searched.
        if(level >= 10)
            return "";
        else if(el == null)
            return "";
        else {
            Iterator iterator = el.children().iterator();

            String href;
            while(iterator.hasNext()) {
                org.jsoup.nodes.Element child = (org.jsoup.nodes.Element)iterator.next();
                if(child.attributes().hasKey("href")) {
                    return child.attr("href");
                }

                href = findNestedHref(child, level + 1);
                if(!StringUtils.isEmpty(href)) {
                    return href;
                }
            }

            return "";
        }
    }

    /**
     * el must be non-null, because it is read before the loop test. The check includes el itself,
     * then follows el.parent() until that gives null.
     */
    private static String findAncestorHref(org.jsoup.nodes.Element el) {
        do {
            if(el.attributes().hasKey("href"))
                return el.attr("href");

            el = el.parent();
        }
        while(el != null);

        return "";
    }

    public static String makeSaneUri(String pageUrl, String elHref) {
        Uri pageUri = Uri.parse(pageUrl);
        Uri linkUri = Uri.parse(elHref);
        String host = pageUri.getScheme() + "://" + pageUri.getEncodedAuthority();

        Log2.log("WebUtils", ".makeSaneUri(): Found uri: %s", elHref);

        // A protocol-relative href, one starting with two slashes, only gets the page's scheme and
        // a colon in front. Without a page scheme, http: is used.
        if(elHref.startsWith("//")) {
            if(StringUtils.isEmpty(pageUri.getScheme())) {
                elHref = "http:" + elHref;
            }
            else {
                elHref = pageUri.getScheme() + ":" + elHref;
            }
        }
        else if(elHref.startsWith("/")) {
            // A root-relative href is appended straight to scheme and authority, and the page path
            // is dropped.
            elHref = host + elHref;
        }
        else if(!elHref.startsWith("http")) {
            if(StringUtils.isEmpty(linkUri.getHost())) {
                // Relative paths resolve against the page's directory.
                String path = pageUri.getEncodedPath();
                // For example, page path /a/b.html has its last slash at index 2, so the substring
                // is /a/ and href c.png becomes host plus /a/c.png. A missing path, or one not
                // starting with a slash, uses / alone.
                elHref = host + (path == null || !path.startsWith("/") ? "/" : path.substring(0, path.lastIndexOf('/') + 1)) + elHref;
            }
            else {
                elHref = pageUri.getScheme() + "://" + elHref;
            }
        }

        Log2.log("WebUtils", "makeSaneUri(): Formatted uri: %s", elHref);
        return elHref;
    }

}
