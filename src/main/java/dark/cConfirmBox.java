/*
 * Modal question box with clickable answers that takes over the driver's render, keyboard and
 * mouse callbacks. The constructor sizes the box, pre-renders hidden answer labels and registers
 * itself. The first render event draws the box and places the labels. Later render events act on
 * the mouse position and click flags that onMouseEvent records, highlighting the answer under the
 * cursor. A click on an answer, or outside them when b_outOfBounds is set, goes to answer, which
 * reports the index, gives the callbacks back to nextIO and deletes every drop.
 */
package dark;

import java.util.StringTokenizer;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTEvent;
import wildtangent.webdriver.WTEventCallback;

public class cConfirmBox implements WTEventCallback
{

    private String question;
    private String[] answers;
    /**
     * Handler that owned the events before this box; it gets all three callbacks back once an
     * answer is given.
     */
    private WTEventCallback nextIO;
    private iConfirmBoxCallback answerTo;
    private TFONT font;
    private TMOBILEDROP mdBox;
    private TMOBILEDROP mdHighlighter;
    /**
     * One label drop per entry of answers, same index; that index is what gets reported.
     */
    private TMOBILEDROP mdAnswers[];
    private WT Wt;
    private int x;
    private int y;
    private int width;
    private int mouseX;
    private int mouseY;
    /**
     * Index of the answer under the mouse at the last move, or mdAnswers.length when over none.
     */
    private int lastMouseOver;
    private boolean mouseMoved;
    private boolean mouseClicked;
    /**
     * Set when the answers plus gaps are wider than the box; the answers are then stacked instead
     * of placed in one row.
     */
    private boolean b_verticalAnswers;
    /**
     * When true, a click that hits no answer reports -1.
     */
    private boolean b_outOfBounds;
    private int answerswidth;
    /**
     * 0 until the box is drawn, then 1 while waiting for a click.
     */
    private int state;
    private static final int BORDER = 5;

    public cConfirmBox(final WT Wt, final String question, final String[] answers, final WTEventCallback nextIO, final iConfirmBoxCallback answerTo, final TFONT font, final int x, final int y, final int width, final boolean b_outOfBounds)
    {
        // With any of these null the constructor returns at once, no callbacks are registered and
        // the box never appears.
        if ((Wt == null) || (question == null) || (nextIO == null) || (answerTo == null) || (font == null)) return;
        try
        {
            this.Wt = Wt;
            this.question = question;
            // Without answers, a yes/no pair comes from the message script, so index 0 means yes
            // and 1 means no.
            if (answers == null)
            {
                this.answers = new String[2];
                this.answers[0] = statics.messageScript.getScriptSetting("/general/yes");
                this.answers[1] = statics.messageScript.getScriptSetting("/general/no");
            }
            else
            {
                this.answers = answers;
            }
            this.b_outOfBounds = b_outOfBounds;
            this.nextIO = nextIO;
            this.answerTo = answerTo;
            this.font = font;
            this.x = x;
            this.y = y;
            // The question's one-line width plus a 5-pixel border on each side caps the requested
            // width. For example, width 300 and a 120-pixel question give 130.
            this.width = Math.min(width, this.font.getStringPixelWidth(this.question) + 5 + 5);
            //each word must fit inside the window
            String word;
            final StringTokenizer st = new StringTokenizer(this.question, " ", false);
            while (st.hasMoreTokens())
            {
                word = st.nextToken();
                // With that 130 box, a 150-pixel word raises the width to 160, even beyond the
                // requested width.
                this.width = Math.max(this.width, this.font.getStringPixelWidth(word) + 5 + 5);
            }
            //register ourselves for input/render events
            this.Wt.setOnRenderEvent(this);
            this.Wt.setOnKeyboardEvent(this);
            this.Wt.setOnMouseEvent(this);
            this.mdBox = new TMOBILEDROP();
            this.mdHighlighter = new TMOBILEDROP();
            this.answerswidth = 0;
            this.mdAnswers = new TMOBILEDROP[this.answers.length];
            for (int loop = 0; loop < this.answers.length; loop++)
            {
                // Each label is clipped to the inner width and adds its width plus a 5-pixel gap
                // to answerswidth. For example, labels of 30 and 20 pixels give 60.
                final int hsize = Math.min(this.font.getStringPixelWidth(this.answers[loop]), this.width - 5 - 5);
                this.answerswidth += hsize + 5;
                this.mdAnswers[loop] = new TMOBILEDROP();
                // The label bitmap's height comes from getTextHeight at the clipped width, so a
                // long answer wraps. The label stays hidden until state 0 positions it.
                this.mdAnswers[loop].addToGameCam(this.font.RenderText(this.answers[loop], null, hsize, this.font.getTextHeight(this.answers[loop], hsize, true)));
                this.mdAnswers[loop].calcSizes();
                this.mdAnswers[loop].theDrop.setVisible(false);
            }
            // With the 60 from the example above and a box 50 wide, the answers are stacked.
            if (this.answerswidth > this.width) this.b_verticalAnswers = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * report the answer, clean up and hand the events back to the previous handler
     */
    private void answer(final int whichAnswer)
    {
        // The callback runs before the handlers are restored, so any handler it installs is
        // replaced by nextIO right after.
        this.answerTo.ConfirmBoxAnswer(whichAnswer);
        this.Wt.setOnRenderEvent(this.nextIO);
        this.Wt.setOnKeyboardEvent(this.nextIO);
        this.Wt.setOnMouseEvent(this.nextIO);
        this.mdBox.deleteFromGameCam();
        this.mdBox = null;
        this.mdHighlighter.deleteFromGameCam();
        this.mdHighlighter = null;
        for (int loop = 0; loop < this.mdAnswers.length; loop++)
        {
            this.mdAnswers[loop].deleteFromGameCam();
            this.mdAnswers[loop] = null;
        }
        this.mdAnswers = null;
        this.font = null;
        this.Wt = null;
        this.answerTo = null;
        this.nextIO = null;
        this.question = null;
        this.answers = null;
    }

    /**
     * if mouse is over an "answer" give the answer highlight
     */
    private void mouseOver(final TMOBILEDROP over)
    {
        // The old highlight is always removed first, so at most one answer is highlighted; null
        // only clears it.
        this.mdHighlighter.deleteFromGameCam();
        if (over != null)
        {
            // The frame is 3 pixels larger than the label and placed 2 pixels up and left of it.
            // The magenta rectangle inset by 1 pixel becomes transparent through the colour key,
            // so only the edge shows.
            final WTBitmap bmp = this.Wt.createBlankBitmap(over.width + 3, over.height + 3);
            bmp.setColor(0, 10, 255);
            bmp.setDrawColor(255, 0, 255);
            bmp.drawFillRect(1, 1, over.width, over.height);
            bmp.setColorKey(255, 0, 255);
            this.mdHighlighter.addToGameCam(bmp);
            this.mdHighlighter.calcSizes();
            this.mdHighlighter.setPosition(over.x1 - 2.0f, over.y1 - 2.0f);
            this.mdHighlighter.theDrop.bringToFront();
        }
    }

    public void onExceptionEvent(final WTEvent Event)
    {
    }

    public void onKeyboardEvent(final WTEvent Event)
    {
    }

    public void onMouseEvent(final WTEvent Event)
    {
        // Only stores state; onRenderEvent acts on it, so each click is handled at most once per
        // frame.
        switch (Event.getType())
        {
            case 2:
                // The click case keeps no position, so a click is tested against the last position
                // reported here.
                this.mouseX = Event.getX();
                this.mouseY = Event.getY();
                this.mouseMoved = true;
                break;
            case 6:
                this.mouseClicked = true;
                break;
            case 9:
            case 12:
                this.Wt.focus();
                break;
        }
    }

    /**
     * state 0 draws the window, state 1 handles mouse-over and clicks on the answers
     */
    public void onRenderEvent(final WTEvent Event)
    {
        try
        {
            switch (this.state)
            {
                case 0://build the box
                    final int BORDER2 = 5 + 5;
                    final int qwidth = this.width - BORDER2;
                    final int qheight = this.font.getTextHeight(this.question, this.width - BORDER2, true);
                    final WTBitmap bmpQuestion = this.font.RenderText(this.question, null, qwidth, qheight);
                    int anheight = 0;
                    // Stacked answers add each height plus a 5-pixel gap; a single row takes only
                    // the tallest label.
                    for (int loop = 0; loop < this.mdAnswers.length; loop++)
                    {
                        if (this.b_verticalAnswers)
                        {
                            anheight += this.mdAnswers[loop].height + 5;
                        }
                        else
                        {
                            anheight = Math.max(anheight, this.mdAnswers[loop].height);
                        }
                    }
                    // Question height plus answer area plus three 5-pixel gaps. For example,
                    // question 24 and row 16 give 55.
                    final int height = qheight + anheight + 3 * 5;
                    this.mdBox.addToGameCam(this.Wt.createBlankBitmap(this.width, height));
                    // A blue fill, then a black rectangle inset by 2 pixels, leaves a 2-pixel blue
                    // frame.
                    this.mdBox.theBitmap.setDrawColor(0, 10, 255);
                    this.mdBox.theBitmap.drawFillRect(0, 0, this.width, height);
                    this.mdBox.theBitmap.setDrawColor(0, 0, 0);
                    this.mdBox.theBitmap.drawFillRect(1 * 2, 1 * 2, this.width - 2 * 2, height - 2 * 2);
                    // The question bitmap goes 5 pixels in from the box's top-left corner.
                    this.mdBox.theBitmap.copyRect(bmpQuestion, 0, 0, 0, qwidth, qheight, 5, 5, qwidth, qheight);
                    this.mdBox.calcSizes();
                    this.mdBox.setPosition(this.x, this.y, false, true);
                    this.mdBox.theDrop.bringToFront();
                    int anposx = 5;
                    for (int loop = 0; loop < this.mdAnswers.length; loop++)
                    {
                        if (this.b_verticalAnswers)
                        {
                            // anposx starts at 5, so the first stacked answer sits 5 pixels below
                            // the question, and each next one height plus 5 lower.
                            this.mdAnswers[loop].setPosition(this.mdBox.x1 + 5, this.mdBox.y1 + 5 + qheight + anposx);
                            anposx += 5 + this.mdAnswers[loop].height;
                        }
                        else
                        {
                            // The row is centred on the box. With the box at x1 0, 200 wide, and
                            // answerswidth 60, labels 30 and 20 land at 75 and 110.
                            this.mdAnswers[loop].setPosition(this.mdBox.x1 + this.mdBox.width / 2 - this.answerswidth / 2 + anposx, this.mdBox.y1 + 5 + 5 + qheight);
                            anposx += 5 + this.mdAnswers[loop].width;
                        }
                        this.mdAnswers[loop].theDrop.bringToFront();
                        this.mdAnswers[loop].theDrop.setVisible(true);
                    }
                    this.state++;
                    break;
                case 1://wait for answer
                    if (this.mouseMoved)
                    {
                        this.mouseMoved = false;
                        statics.parent.SetCursorPos(this.mouseX, this.mouseY);
                        int loop;
                        // After this loop, loop holds the index under the mouse or
                        // mdAnswers.length for none. The highlight is rebuilt only when that index
                        // differs from lastMouseOver.
                        for (loop = 0; loop < this.mdAnswers.length; loop++)
                        {
                            if (this.mdAnswers[loop].inBox(this.mouseX, this.mouseY))
                            {
                                if (this.lastMouseOver != loop)
                                {
                                    this.mouseOver(this.mdAnswers[loop]);
                                }
                                break;
                            }
                        }
                        if ((this.lastMouseOver != loop) && (loop == this.mdAnswers.length))
                        {
                            this.mouseOver(null);
                        }
                        this.lastMouseOver = loop;
                    }
                    if (this.mouseClicked)
                    {
                        // Cleared first so one click is acted on once.
                        this.mouseClicked = false;
                        int loop;
                        final int count = this.mdAnswers.length;
                        for (loop = 0; loop < count; loop++)
                        {
                            if (this.mdAnswers[loop].inBox(this.mouseX, this.mouseY))
                            {
                                this.answer(loop);
                                break;
                            }
                        }
                        // The else branch runs after an answer was chosen and also for a miss when
                        // b_outOfBounds is false; only a miss with b_outOfBounds set skips it.
                        if (this.b_outOfBounds && (loop == count))
                        {
                            //answered out of bounds
                            this.answer(-1);
                        }
                        else
                        {
                            statics.parent.Camera.CheckBuyNow(this.mouseX, this.mouseY, this.mouseClicked);
                        }
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
