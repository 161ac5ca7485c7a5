package android.support.v7.content.res;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import com.solbevia.lani.animation.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds a parsed ColorStateList together with the Configuration it was built under.
 */
class AppCompatColorStateListInflater {
    final ColorStateList colorStateList;
    final Configuration configuration;

    AppCompatColorStateListInflater(ColorStateList colorStateList, Configuration configuration) {
        this.colorStateList = colorStateList;
        this.configuration = configuration;
    }

    /**
     * Inflates a color state list from XML. The root tag must be "selector"; another tag, or no
     * start tag at all, throws XmlPullParserException.
     */
    public static ColorStateList createFromXml(Resources resources, XmlPullParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        // Skip text and other tokens that come before the first start tag.
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        String name = parser.getName();
        if (name.equals("selector")) {
            return inflate(resources, parser, attrs, theme);
        }
        throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
    }

    private static ColorStateList inflate(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        int nextToken;
        // Only direct children of the selector are read as items, and an end tag above this depth
        // closes the selector.
        int step = parser.getDepth() + 1;
        // Buffers start at 20 entries and each append goes through GrowingArrayUtils.append; only the first index
        // entries are copied out at the end.
        int[][] item3 = new int[20][];
        int[] colors = new int[20];

        int index = 0;
        while (true) {
            nextToken = parser.next();
            if (nextToken == XmlPullParser.END_DOCUMENT) {
                break;
            }
            int depth = parser.getDepth();
            if (depth < step && nextToken == XmlPullParser.END_TAG) {
                break;
            }
            if (nextToken == XmlPullParser.START_TAG && depth <= step && parser.getName().equals("item")) {
                float f = 1.0f;
                TypedArray obtainAttributes = theme != null ? theme.obtainStyledAttributes(attrs, R.styleable.ColorStateListItem, 0, 0) : resources.obtainAttributes(attrs, R.styleable.ColorStateListItem);
                int color = obtainAttributes.getColor(R.styleable.ColorStateListItem_android_color, -65281);
                // android:alpha wins over the app's alpha when both are present; with neither, the
                // alpha multiplier stays 1.
                if (obtainAttributes.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
                    f = obtainAttributes.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0f);
                } else if (obtainAttributes.hasValue(R.styleable.ColorStateListItem_alpha)) {
                    f = obtainAttributes.getFloat(R.styleable.ColorStateListItem_alpha, 1.0f);
                }
                // Recycle only after the last read from the TypedArray.
                obtainAttributes.recycle();
                int attributeCount = attrs.getAttributeCount();
                int[] stateSpec = new int[attributeCount];
                int i = 0;
                // Every attribute except color and alpha is a state; false states are stored negated
                for (nextToken = 0; nextToken < attributeCount; nextToken++) {
                    int attributeNameResource = attrs.getAttributeNameResource(nextToken);
                    if (!(attributeNameResource == 16843173 || attributeNameResource == 16843551 || attributeNameResource == R.attr.alpha)) {
                        int nextIndex = i + 1;
                        if (!attrs.getAttributeBooleanValue(nextToken, false)) {
                            attributeNameResource = -attributeNameResource;
                        }
                        stateSpec[i] = attributeNameResource;
                        i = nextIndex;
                    }
                }
                // Keeps only the i state entries actually written; an item with a color and two
                // state attributes ends with length 2.
                stateSpec = StateSet.trimStateSet(stateSpec, i);
                // The color's own alpha is scaled by f: alpha 200 with f 0.5 gives round(100.0) =
                // 100.
                colors = GrowingArrayUtils.append(colors, index, ColorUtils.setAlphaComponent(color, Math.round(((float) Color.alpha(color)) * f)));
                item3 = GrowingArrayUtils.append(item3, index, stateSpec);
                index++;
            }
        }
        // A selector with no items yields empty arrays.
        int[] colorList = new int[index];
        int[][] stateSpecList = new int[index][];
        System.arraycopy(colors, 0, colorList, 0, index);
        System.arraycopy(item3, 0, stateSpecList, 0, index);
        return new ColorStateList(stateSpecList, colorList);
    }
}
