/*
 * Turns a color state list XML resource into a ColorStateList. createFromXml advances to the first
 * start tag and accepts only a selector root. inflate then walks the selector's direct item
 * children, reading each item's color, alpha multiplier and state attributes into two buffers
 * grown by GrowingArrayUtils, with the alpha applied through ColorUtils. The parser must be
 * positioned before the root, as a freshly opened resource parser is. The class itself is only a
 * pair of a list and a Configuration.
 */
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
        // A view over the same parser, so reading attrs later gives the attributes of whatever tag
        // the parser is on at that moment.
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
        int innerDepth = parser.getDepth() + 1;
        // Buffers start at 20 entries and each append goes through GrowingArrayUtils.append; only
        // the first index entries are copied out at the end.
        int[][] stateSpecs = new int[20][];
        int[] colors = new int[20];

        int index = 0;
        while (true) {
            nextToken = parser.next();
            // A document that ends before the selector closes still returns the items read so far.
            if (nextToken == XmlPullParser.END_DOCUMENT) {
                break;
            }
            int depth = parser.getDepth();
            if (depth < innerDepth && nextToken == XmlPullParser.END_TAG) {
                break;
            }
            // Deeper start tags and children named other than item are skipped, though the loop
            // still passes through them.
            if (nextToken == XmlPullParser.START_TAG && depth <= innerDepth && parser.getName().equals("item")) {
                float alphaMod = 1.0f;
                // With a theme, attributes that point to theme values resolve through it; without
                // one, only plain resource values are read.
                TypedArray obtainAttributes = theme != null ? theme.obtainStyledAttributes(attrs, R.styleable.ColorStateListItem, 0, 0) : resources.obtainAttributes(attrs, R.styleable.ColorStateListItem);
                // An item with no color gets magenta rather than failing.
                int color = obtainAttributes.getColor(R.styleable.ColorStateListItem_android_color, Color.MAGENTA);
                // android:alpha wins over the app's alpha when both are present; with neither, the
                // alpha multiplier stays 1.
                if (obtainAttributes.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
                    alphaMod = obtainAttributes.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0f);
                } else if (obtainAttributes.hasValue(R.styleable.ColorStateListItem_alpha)) {
                    alphaMod = obtainAttributes.getFloat(R.styleable.ColorStateListItem_alpha, 1.0f);
                }
                // Recycle only after the last read from the TypedArray.
                obtainAttributes.recycle();
                int attributeCount = attrs.getAttributeCount();
                int[] stateSpec = new int[attributeCount];
                int stateCount = 0;
                // Every attribute except color and alpha is a state; false states are stored negated
                for (int i = 0; i < attributeCount; i++) {
                    int attributeNameResource = attrs.getAttributeNameResource(i);
                    if (!(attributeNameResource == android.R.attr.color || attributeNameResource == android.R.attr.alpha || attributeNameResource == R.attr.alpha)) {
                        // A state written as true keeps its positive id; false, or a value that is
                        // not a boolean, is negated. For example, state_pressed=false is stored as
                        // -state_pressed, which ColorStateList matches when the state is absent.
                        if (!attrs.getAttributeBooleanValue(i, false)) {
                            attributeNameResource = -attributeNameResource;
                        }
                        stateSpec[stateCount++] = attributeNameResource;
                    }
                }
                // Keeps only the stateCount entries actually written; an item with a color and two
                // state attributes ends with length 2.
                stateSpec = StateSet.trimStateSet(stateSpec, stateCount);
                // The color's own alpha is scaled by alphaMod: alpha 200 with alphaMod 0.5 gives
                // round(100.0) = 100.
                colors = GrowingArrayUtils.append(colors, index, ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alphaMod)));
                // Both appends use the same index, so colors[k] always belongs to stateSpecs[k].
                // The returned arrays must replace the old ones, since a grow makes a new copy.
                stateSpecs = GrowingArrayUtils.append(stateSpecs, index, stateSpec);
                index++;
            }
        }
        // A selector with no items yields empty arrays.
        int[] colorList = new int[index];
        int[][] stateSpecList = new int[index][];
        System.arraycopy(colors, 0, colorList, 0, index);
        System.arraycopy(stateSpecs, 0, stateSpecList, 0, index);
        // Items keep file order, and ColorStateList picks the first spec that matches a state, so
        // an item with no states placed first would catch every state.
        return new ColorStateList(stateSpecList, colorList);
    }
}
