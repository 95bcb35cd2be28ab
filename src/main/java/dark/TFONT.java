/*
 * Lays out and draws text with a bitmap font whose glyphs are rectangles cut from one font image.
 * The constructor either builds the glyph tables at once from a built-in packed table or starts
 * loading a font script; `isLoaded` must then be polled, and once the script is ready it parses it
 * through `onLoadComplete`. Every measuring and drawing method uses the same two 256-entry tables,
 * indexed by character code, and the same word-wrap rule. The `\n` and `\p` escapes are handled
 * while wrapping. `RenderText` draws glyphs onto a bitmap, `alphaText` turns that into a coloured
 * opacity mask, and `copyText` pastes the result onto another bitmap.
 */
package dark;

import java.util.StringTokenizer;
import java.util.Vector;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTObject;

public class TFONT {

    public String FontName;
    /**
     * Indexed by character code, so any character above 255 throws when measured or drawn.
     * `a_fontData` holds a glyph's source origin as (y << 16) | x, and `a_fontSize` holds its size
     * as (height << 16) | width.
     */
    public int[] a_fontData, a_fontSize;
    /**
     * Line height in pixels: each wrapped line moves the drawing cursor down by this amount, and
     * the fit checks use it too.
     */
    public int fontSize;
    public WT pWt;
    public WTBitmap fontSource;
    /**
     * Set only after the glyph tables are fully filled. A script that fails to parse leaves it
     * false for good.
     */
    private boolean loaded;
    /**
     * Non-null only while a script font is waiting to be parsed; `isLoaded` clears it after the
     * first parse attempt.
     */
    private Script fntScript;

    /**
     * Returns the wrapped line count, not pixels.
     */
    public int getTextHeight(String text, int scw) {

        return getTextHeight(text, scw, false);
    }

    /**
     * Runs the same wrap as `RenderText` without drawing, and counts the lines it would produce.
     * The count is multiplied by `fontSize` only when `oneLine` is true.
     */
    public int getTextHeight(String text, int scw, boolean oneLine) {

        StringBuffer strLine;
        StringTokenizer tok;
        int linesUsed = 0, strWidth, lineBluff;
        boolean dumpLine;
        char letter;
        String strWord, strRest = null;

        lineBluff = 0;
        strLine = new StringBuffer();
        // Delimiters are returned as tokens, so each space arrives as its own one-character token
        // and is measured and wrapped like a word.
        tok = new StringTokenizer(text, " ", true);

        while (strRest != null || tok.hasMoreTokens()) {

            // Leftover text from a split at `\n` is consumed before any new token is read.
            strWord = (strRest != null) ? strRest : tok.nextToken();
            strRest = null;
            strWidth = 0;
            dumpLine = false;

            for (int i = 0; i < strWord.length(); i++) {
                letter = strWord.charAt(i);

                if (i + 1 < strWord.length() && letter == '\\') {

                    letter = strWord.charAt(i + 1);

                    switch (letter) {
                        case 'N':
                        case 'n':
                            dumpLine = true;
                            // Cuts the word at the escape. Text after \n in the same token is
                            // measured next, as the first word of the new line.
                            if (i + 2 < strWord.length())
                                strRest = strWord.substring(i + 2);
                            strWord = strWord.substring(0, i);
                            i = strWord.length();

                            continue;
                        // The loop's own increment adds one more, so the backslash, the letter and
                        // the character after it add no width here.
                        case 'P':
                        case 'p':
                            i += 2;
                            continue;
                        // A doubled backslash is measured as a single backslash.
                        case '\\':
                            i++;
                            letter = strWord.charAt(i);
                            break;
                        // Any other escape measures the backslash itself; the following character
                        // is measured on the next pass.
                        default:
                            letter = '\\';
                            break;
                    }
                }

                // Each character costs its glyph width plus one pixel of spacing.
                strWidth += (a_fontSize[letter] & 0xffff) + 1;
            }

            // Wraps once the word would reach the last column. Example: `scw` 50, line already 40
            // wide, word 9 wide: 49 >= 49, so the word starts a new line.
            if (lineBluff + strWidth >= scw - 1) {
                // newLine.
                linesUsed++;
                lineBluff = 0;

                // Start the new line with this word, leading spaces dropped.
                while (strWord.indexOf(" ") == 0)
                    strWord = strWord.substring(1);

                // The line width restarts as the width of this word alone, recomputed after its
                // leading spaces are stripped.
                for (int i = 0; i < strWord.length(); i++) {

                    letter = strWord.charAt(i);

                    if (i + 1 < strWord.length() && letter == '\\') {

                        letter = strWord.charAt(i + 1);

                        switch (letter) {
                            case 'N':
                            case 'n':
                                dumpLine = true;
                                strWord = strWord.substring(0, i);
                                i = strWord.length();

                                continue;
                            case 'P':
                            case 'p':
                                i += 2;
                                continue;
                            case '\\':
                                i++;
                                letter = strWord.charAt(i);
                                break;
                            default:
                                letter = '\\';
                                break;
                        }
                    }

                    lineBluff += (a_fontSize[letter] & 0xffff) + 1;
                }

                strLine = new StringBuffer();
                strLine.setLength(0);
                strLine.append(strWord);
            } else {
                if (lineBluff == 0) {
                    while (strWord.indexOf(" ") == 0)
                        strWord = strWord.substring(1);
                }
                lineBluff += strWidth;
                strLine.append(strWord);
            }

            // A forced break always closes the line, even right after a wrap, so a wrapped word
            // followed by `\n` counts two lines.
            if (dumpLine) {
                linesUsed++;
                strLine = new StringBuffer();
                strLine.setLength(0);
                lineBluff = 0;
            }
        }

        // The last line is always counted, so empty text still gives one line.
        linesUsed++;

        if (oneLine)
            return linesUsed * fontSize;
        return linesUsed;
    }

    /**
     * Fills the glyph tables from the loaded script. Any exception, such as a missing setting or a
     * non-numeric value, is printed and leaves `loaded` false.
     */
    public void onLoadComplete() {

        try {

            FontName = fntScript.getScriptSetting("/name");
            // The image is only requested here; `isLoaded` also waits for this bitmap to finish
            // loading.
            fontSource = pWt.createBitmap(fntScript.getScriptSetting("/image"), statics.READ_TYPE);

            fontSize = Integer.parseInt(fntScript.getScriptSetting("/leading"));

            int lInset, rInset, tInset, bInset, wid, hit, xCoord, yCoord;

            lInset = Integer.parseInt(fntScript.getScriptSetting("/space/x1"));
            rInset = Integer.parseInt(fntScript.getScriptSetting("/space/x2"));
            tInset = Integer.parseInt(fntScript.getScriptSetting("/space/y1"));
            bInset = Integer.parseInt(fntScript.getScriptSetting("/space/y2"));

            // The rectangle under `/space` becomes the default glyph, so every character without
            // its own cut draws and measures as this rectangle.
            wid = rInset - lInset;
            hit = bInset - tInset;

            xCoord = (tInset << 16) | lInset;
            yCoord = (hit << 16) | wid;

            for (int i = a_fontData.length - 1; i >= 0; i--) {
                a_fontData[i] = xCoord;
                a_fontSize[i] = yCoord;
            }

            String sTree;
            int sChildren;
            int chrKey;

            sTree = "/image";
            sChildren = fntScript.getScriptChildCount(sTree);

            // The child count of `/image` is used as a count, and the children are read by the
            // names `cut0` up to `cut` followed by count minus one.
            for (int i = 0; i < sChildren; i++) {

                sTree = "/image/cut" + i;

                lInset = Integer.parseInt(fntScript.getScriptSetting(sTree + "/x1"));
                tInset = Integer.parseInt(fntScript.getScriptSetting(sTree + "/y1"));
                wid = Integer.parseInt(fntScript.getScriptSetting(sTree + "/width"));
                hit = Integer.parseInt(fntScript.getScriptSetting(sTree + "/height"));

                String sChar = fntScript.getScriptSetting(sTree + "/name");

                // Only a one-character name or the words `singlequote` and `doublequote` select a
                // slot. Any other name stays at -1 and its cut is ignored.
                chrKey = -1;
                if (sChar.length() == 1)
                    chrKey = sChar.charAt(0);

                if (sChar.equals("singlequote"))
                    chrKey = '\'';

                if (sChar.equals("doublequote"))
                    chrKey = '\"';

                // Codes of 256 and above are dropped, so those characters keep the default glyph.
                if (chrKey > -1 && chrKey < a_fontData.length) {
                    a_fontData[chrKey] = (tInset << 16) | lInset;
                    a_fontSize[chrKey] = (hit << 16) | wid;
                }
            }
            loaded = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * `world` is kept for creating bitmaps later. With `medium` the font is usable once its image
     * loads. Any other value is treated as a script file, and `isLoaded` must then be polled to
     * finish setup.
     */
    public TFONT(WT world, String sFile) {

        pWt = world;

        a_fontData = new int[256];
        a_fontSize = new int[256];

        // The built-in font needs no script; its table below is in a packed form that the loop
        // after it converts.
        if (sFile.equals("medium")) {

            FontName = new String("medium");

            fontSize = 16;
            fontSource = world.createBitmap(("art/font_00_a.wpg"), statics.READ_TYPE);

            int xCoord;

            // Each entry packs height, width, y and x, one byte each from high to low.
            xCoord = 285572907;

            // Characters not listed below keep this default entry.
            for (int i = a_fontData.length - 1; i >= 0; i--)
                a_fontData[i] = xCoord;

            // Letters
            a_fontData[65] = 285737219;
            a_fontData[66] = 285671696;
            a_fontData[67] = 285737244;
            a_fontData[68] = 285737257;
            a_fontData[69] = 285606199;
            a_fontData[70] = 285606212;
            a_fontData[71] = 285802832;
            a_fontData[72] = 285671774;
            a_fontData[73] = 285540717;
            a_fontData[74] = 285606264;
            a_fontData[75] = 285671813;
            a_fontData[76] = 285606292;
            a_fontData[77] = 285737375;
            a_fontData[78] = 285676291;
            a_fontData[79] = 285807375;
            a_fontData[80] = 285610782;
            a_fontData[81] = 285807401;
            a_fontData[82] = 285741879;
            a_fontData[83] = 285676356;
            a_fontData[84] = 285807440;
            a_fontData[85] = 285741917;
            a_fontData[86] = 285741931;
            a_fontData[87] = 286004086;
            a_fontData[88] = 285741956;
            a_fontData[89] = 285741970;
            a_fontData[90] = 285676447;
            a_fontData[97] = 285615363;
            a_fontData[98] = 285680912;
            a_fontData[99] = 285615389;
            a_fontData[100] = 285680938;
            a_fontData[101] = 285680951;
            a_fontData[102] = 285549893;
            a_fontData[103] = 285680977;
            a_fontData[104] = 285680990;
            a_fontData[105] = 285353326;
            a_fontData[106] = 285484409;
            a_fontData[107] = 285681029;
            a_fontData[108] = 285353365;
            a_fontData[109] = 285877661;
            a_fontData[110] = 285685507;
            a_fontData[111] = 285685520;
            a_fontData[112] = 285685533;
            a_fontData[113] = 285685546;
            a_fontData[114] = 285554488;
            a_fontData[115] = 285620037;
            a_fontData[116] = 285554514;
            a_fontData[117] = 285685598;
            a_fontData[118] = 285685612;
            a_fontData[119] = 285882231;
            a_fontData[120] = 285685637;
            a_fontData[121] = 285685651;
            a_fontData[122] = 285620128;

            // Numbers.
            a_fontData[49] = 285559044;
            a_fontData[50] = 285690128;
            a_fontData[51] = 285690141;
            a_fontData[52] = 285690154;
            a_fontData[53] = 285690167;
            a_fontData[54] = 285690180;
            a_fontData[55] = 285690193;
            a_fontData[56] = 285690206;
            a_fontData[57] = 285690219;
            a_fontData[48] = 285690232;

            // Symbols.
            a_fontData[33] = 285362567;
            a_fontData[64] = 285952400;
            a_fontData[35] = 285821342;
            a_fontData[36] = 285694723;
            a_fontData[37] = 286087949;
            a_fontData[94] = 285825820;
            a_fontData[38] = 285891369;
            a_fontData[42] = 285694775;
            a_fontData[40] = 285498181;
            a_fontData[41] = 285498194;
            a_fontData[95] = 285694814;
            a_fontData[45] = 285498220;
            a_fontData[61] = 285760376;
            a_fontData[43] = 285760389;
            a_fontData[44] = 285498260;
            a_fontData[60] = 285694879;
            a_fontData[46] = 285371653;
            a_fontData[62] = 285699344;
            a_fontData[47] = 285633821;
            a_fontData[63] = 285633834;
            a_fontData[59] = 285502776;
            a_fontData[58] = 285371718;
            a_fontData[39] = 285437267;
            a_fontData[34] = 285568351;
            a_fontData[91] = 285502828;
            a_fontData[93] = 285502841;
            a_fontData[123] = 285633925;
            a_fontData[125] = 285633939;
            a_fontData[124] = 285371810;
            a_fontData[92] = 285572868;
            a_fontData[96] = 285507345;
            a_fontData[126] = 285703964;

            // Rewrites each packed entry into the two table formats. Example: 0x0A0B0C0D gives
            // `a_fontSize` (10 << 16) | 11, that is height 10 and width 11, and gives `a_fontData`
            // (12 << 16) | 13, that is y 12 and x 13.
            for (int i = a_fontData.length - 1; i >= 0; i--) {
                xCoord = a_fontData[i];
                int w, h;

                w = xCoord & 0x0FF;
                h = (xCoord >> 8) & 0x0FF;

                a_fontSize[i] = ((xCoord >> 24) << 16) | ((xCoord >> 16) & 0x0FF);
                a_fontData[i] = (h << 16) | w;
            }

            // Set here because no script is involved; the image itself may still be loading.
            loaded = true;
        } else {
            fntScript = new Script();
            fntScript.addScriptFile(pWt, sFile);
        }
    }

    /**
     * High half of the size entry.
     */
    public int getCharPixelHeight(char chrKey) {
        return a_fontSize[chrKey] >> 16;
    }

    /**
     * Polling call that also finishes script setup. It returns true only when the tables are
     * filled and the font image reports loaded. Exceptions are printed and reported as false.
     */
    public boolean isLoaded() {

        try {
            // Runs the parse exactly once. Clearing the script afterwards means a failed parse is
            // never retried.
            if (fntScript != null && fntScript.isLoaded()) {
                onLoadComplete();
                fntScript = null;
            }

            if (!loaded)
                return false;

            // The cast reaches the loaded state of the underlying object.
            if (fontSource == null || !((WTObject) fontSource).isLoaded())
                return false;

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Includes the one pixel of spacing, matching the wrap measurement.
     */
    public int getCharPixelWidth(char chrKey) {

        return (a_fontSize[chrKey] & 0xffff) + 1;
    }

    /**
     * Returns the width of the widest line when split at `\n` or `\p`, without any wrapping.
     * Example, with each letter 6 and a space 4: "ab\ncd" gives 4+6+6 = 16, then resets to 5 and
     * adds 6 and 6 for 17, so the result is 17.
     */
    public int getStringPixelWidth(String text) {

        int maxWidth = getCharPixelWidth(' '), max = maxWidth;
        char key;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            key = text.charAt(i);
            // Consecutive break escapes are each consumed. Other escapes leave the backslash to be
            // measured as an ordinary character.
            while (key == '\\' && i + 1 < len) {
                char next = text.charAt(i + 1);
                if (next == 'n' || next == 'N' || next == 'p' || next == 'P') {
                    // Starting a new line, or setting a new page
                    max = Math.max(maxWidth, max);
                    // Each new line starts from 5 rather than from the space width.
                    maxWidth = 5;
                    i += 2;
                    if (i >= len) break;
                    key = text.charAt(i);
                } else break;
            }
            maxWidth += getCharPixelWidth(key);
        }
        return Math.max(maxWidth, max);
    }

    /**
     * Gives a `destW` by `destH` bitmap of one solid colour, shown only where the rendered glyphs
     * are, because the text bitmap serves as its opacity mask.
     */
    public WTBitmap alphaText(String text, int red, int green, int blue, int destW, int destH) {

        WTBitmap source = pWt.createBlankBitmap(destW, destH);

        source.setColor(red, green, blue);

        WTBitmap Mask = RenderText(text, null, destW, destH);

        // The black colour key set by `RenderText` is removed, so the mask's pixels, black
        // background included, are used directly.
        Mask.unsetColorKey();

        source.setTextureOpacityMask(Mask);

        return source;
    }

    /**
     * Counts how many characters of `text` fit in a `maxWidth` by `maxHeight` box under the same
     * wrap rule, for example to split text into pages. Each character of an escape counts toward
     * the total.
     */
    public int getFittedChars(String text, int maxWidth, int maxHeight) {

        String strWord;
        StringTokenizer tok;
        int cFit = 0, strWidth = 0, strTall = 0, lineBluff = 0;
        boolean dumpLine;
        char letter;

        tok = new StringTokenizer(text, " ", true);

        while (tok.hasMoreTokens()) {

            dumpLine = false;

            strWord = tok.nextToken();
            strWidth = 0;

            for (int i = 0; i < strWord.length(); i++) {

                letter = strWord.charAt(i);

                // A `\n` counts its backslash here, and the letter is counted on the next pass as
                // an ordinary character.
                if (i + 1 < strWord.length() && letter == '\\') {

                    letter = strWord.charAt(i + 1);

                    switch (letter) {

                        case 'N':
                        case 'n':
                            cFit++;
                            dumpLine = true;
                            break;
                        case 'P':
                        case 'p':
                            // A page break ends the count at once, including both escape
                            // characters.
                            return cFit + 2;
                        default:
                            cFit++;
                            strWidth += (a_fontSize[strWord.charAt(i)] & 0xffff) + 1;
                            break;
                    }

                } else {
                    cFit++;
                    strWidth += (a_fontSize[strWord.charAt(i)] & 0xffff) + 1;
                }
            }

            // A wrap is only allowed if another full line still fits below the new one.
            if (lineBluff + strWidth >= maxWidth - 1) {
                // newLine.
                strTall += fontSize;

                // Example: `fontSize` 16, `maxHeight` 40. The first wrap gives 16, and 32 fits;
                // the second gives 32, and 48 does not, so the wrapping word is left out.
                if (strTall + fontSize > maxHeight)
                    return cFit - strWord.length();

                lineBluff = 0;

                // Start the new line with this word, leading spaces dropped.
                while (strWord.indexOf(" ") == 0)
                    strWord = strWord.substring(1);

                for (int i = 0; i < strWord.length(); i++) {

                    letter = strWord.charAt(i);

                    if (i + 1 < strWord.length() && letter == '\\') {

                        letter = strWord.charAt(i + 1);

                        switch (letter) {
                            case 'N':
                            case 'n':
                                dumpLine = true;
                                strWord = strWord.substring(0, i);
                                i = strWord.length();

                                continue;
                            case 'P':
                            case 'p':
                                // Forces the next height check to fail, so the count ends at this
                                // line.
                                strTall = maxHeight;
                                continue;
                            case '\\':
                                i++;
                                letter = strWord.charAt(i);
                                break;
                        }
                    }

                    lineBluff += (a_fontSize[strWord.charAt(i)] & 0xffff) + 1;
                }
            } else {
                if (lineBluff == 0) {
                    while (strWord.indexOf(" ") == 0)
                        strWord = strWord.substring(1);
                }
                lineBluff += strWidth;
            }

            // A forced break reserves a line; if the next line would not fit, the count stops
            // after this word.
            if (dumpLine) {
                strTall += fontSize;

                if (strTall + fontSize > maxHeight)
                    return cFit;

                lineBluff = 0;
            }
        }

        return cFit;
    }

    /**
     * Releases the font image. The font cannot draw afterwards, and a second call would fail on
     * the null bitmap.
     */
    public void delete() {

        fontSource.destroy();
        fontSource = null;
        pWt = null;
    }

    /**
     * Wraps `text` into lines, then draws them from the top. It copies each glyph rectangle from
     * `fontSource` onto a new or given bitmap, moving the cursor right by width plus one. An
     * exception is printed and the partly drawn bitmap is returned.
     */
    public WTBitmap RenderText(String text, WTBitmap source, int destW, int destH) {

        Vector vCapstone;
        String strWord, strRest = null;
        StringBuffer strLine;
        StringTokenizer tok;

        int strWidth = 0, strTall = 0, lineBluff, charCode, w, h;
        boolean dumpLine;
        char letter;
        int glyph;

        lineBluff = 0;

        vCapstone = new Vector();
        strLine = new StringBuffer();
        tok = new StringTokenizer(text, " ", true);

        WTBitmap buffer = null;

        try {

            // A new bitmap is filled with black and black is made its colour key, so only glyph
            // pixels show. A given bitmap is only set to black and keeps its own key state.
            if (source == null) {
                buffer = pWt.createBlankBitmap(destW, destH);
                buffer.setColor(0, 0, 0);
                buffer.setColorKey(0, 0, 0);
            } else {
                buffer = source;
                buffer.setColor(0, 0, 0);
            }

            while (strRest != null || tok.hasMoreTokens()) {

                dumpLine = false;

                strWord = (strRest != null) ? strRest : tok.nextToken();
                strRest = null;
                strWidth = 0;

                for (int i = 0; i < strWord.length(); i++) {

                    letter = strWord.charAt(i);

                    if (i + 1 < strWord.length() && letter == '\\') {

                        letter = strWord.charAt(i + 1);

                        switch (letter) {

                            case 'N':
                            case 'n':
                                dumpLine = true;
                                // Text after \n in the same token is drawn next, on the new line.
                                if (i + 2 < strWord.length())
                                    strRest = strWord.substring(i + 2);
                                strWord = strWord.substring(0, i);
                                i = strWord.length();

                                continue;
                            case 'P':
                            case 'p':
                                i += 2;
                                continue;
                            case '\\':
                                i++;
                                letter = strWord.charAt(i);
                                break;
                            default:
                                letter = '\\';
                                break;
                        }
                    }

                    strWidth += (a_fontSize[letter] & 0xffff) + 1;
                }

                // The finished line is stored before this word starts the next one.
                if (lineBluff + strWidth >= destW - 1) {
                    vCapstone.addElement(strLine);

                    lineBluff = 0;

                    // Start the new line with this word, leading spaces dropped.
                    while (strWord.indexOf(" ") == 0)
                        strWord = strWord.substring(1);

                    for (int i = 0; i < strWord.length(); i++) {

                        letter = strWord.charAt(i);

                        if (i + 1 < strWord.length() && letter == '\\') {

                            letter = strWord.charAt(i + 1);

                            switch (letter) {

                                case 'N':
                                case 'n':
                                    dumpLine = true;
                                    strWord = strWord.substring(0, i);
                                    i = strWord.length();

                                    continue;
                                case 'P':
                                case 'p':
                                    i += 2;
                                    continue;
                                case '\\':
                                    i++;
                                    letter = strWord.charAt(i);
                                    break;
                            }
                        }

                        lineBluff += (a_fontSize[strWord.charAt(i)] & 0xffff) + 1;
                    }

                    strLine = new StringBuffer();
                    strLine.setLength(0);
                    strLine.append(strWord);
                } else {
                    if (lineBluff == 0) {
                        while (strWord.indexOf(" ") == 0)
                            strWord = strWord.substring(1);
                    }
                    lineBluff += strWidth;
                    strLine.append(strWord);
                }

                // A forced break stores the line even if it is empty, so `\n\n` leaves a blank
                // line.
                if (dumpLine) {
                    vCapstone.addElement(strLine);
                    strLine = new StringBuffer();
                    strLine.setLength(0);
                    lineBluff = 0;
                }
            }

            // The last line is always stored, even if empty.
            vCapstone.addElement(strLine);
            strWidth = 0;

            // Always draws the first stored line and removes it only while another line still
            // fits. Example: `destH` 40, `fontSize` 16: lines are drawn at 0 and 16, then 48 > 40
            // stops the loop.
            for (int banana = vCapstone.size() - 1; banana >= 0; banana--) {

                strLine = (StringBuffer) vCapstone.firstElement();

                for (int i = 0, il = strLine.length(); i < il; i++) {

                    int x, y, k;

                    k = strLine.charAt(i);

                    // The backslash of an escape is not drawn, and a `p` after it is skipped too,
                    // so only the character after that is drawn.
                    if (k == '\\') {
                        // A trailing escape ends the line without drawing.
                        if (++i >= il) break;
                        k = strLine.charAt(i);
                        if (k == 'p' || k == 'P') {
                            if (++i >= il) break;
                            k = strLine.charAt(i);
                        }
                    }

                    // Unpacks the source origin and size stored in the tables.
                    charCode = a_fontData[k];
                    glyph = a_fontSize[k];

                    x = charCode & 0x0FFFF;
                    y = charCode >> 16;
                    w = glyph & 0x0FFFF;
                    h = glyph >> 16;

                    // The glyph lands at its native size at the cursor; the font image must be
                    // loaded for this copy to show anything.
                    buffer.copyRect(fontSource, 0, x, y, w, h, strWidth, strTall, w, h);

                    strWidth += w + 1;
                }

                strTall += fontSize;
                strWidth = 0;

                if (strTall + fontSize <= destH)
                    vCapstone.removeElementAt(0);
                else
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return buffer;
    }

    /**
     * Renders the text in the given colour at `destW` by `destH` through `alphaText` and copies it
     * onto `source` at (`destX`, `destY`). It returns that same bitmap and builds a new text
     * bitmap on each call.
     */
    public WTBitmap copyText(WTBitmap source, String text, int destX, int destY, int destW, int destH, int red, int green, int blue) {
        source.copyRect(alphaText(text, red, green, blue, destW, destH), 0, 0, 0, destW, destH, destX, destY, destW, destH);
        return source;
    }
}
