/*
 * Builds the key-binding menu. It has one row per entry under /controlnames in the config script,
 * each with a name label and two buttons for that control's two bind slots, followed by reset and
 * return buttons. A bind button's action packs its row and slot. Clicking it stores that action in
 * iCurrentRebind and opens a cInputBox. The box's Input callback decodes the same action, drops
 * the old binding in that slot, binds the typed key or mouse button and saves the bindings. Bind
 * button labels are re-read from the current bindings, so a redraw shows the new key.
 */
package menu;

import dark.TFONT;
import dark.TWTIO;
import dark.cInputBox;
import dark.iInputBoxCallback;
import dark.statics;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTEventCallback;

public class MenuControls extends cMenu implements iInputBoxCallback
{
    TWTIO io;                   //pointer to wildtangents I/O singleton

    private int iNumControls;   //number of controls we're working with here
    private String s_bindmsg;   //controls menu strings
    private String s_reset;
    private String s_return;

    //current state information
    private int iCurrentRebind = -1;

    //button actions!
    public static final int NONE = 0;
    public static final int RESET = 1;
    public static final int RETURN = 2;

    void setup()
    {
        //setup the strings
        try
        {
            s_bindmsg = statics.messageScript.getScriptSetting("/menus/controls/bindmsg");
            s_reset = statics.messageScript.getScriptSetting("/menus/controls/reset");
            s_return = statics.messageScript.getScriptSetting("/menus/controls/return");
        }
        catch (Exception e) { e.printStackTrace(); }

        //make the control buttons...
        int x=0+20, y=0+20, h=15, w=240;
        String s;
        for (int i=0; i<iNumControls; i++)
        {
            s = io.configScript.getScriptSetting("/controlnames", i);
            AddButton(new cButton(s, 0, x,y, w,h, NONE, false));

            //2 buttons for different binds
            int action = (i+3)<<16;
            s = io.getIOKey(io.configScript.getScriptSettingChildName("/controlnames",i), 0);
            AddButton(new cButton(s, 0, x+w,y, 95,h, action, true));
            // Bind actions are (row+3)<<16 | slot, with slot 0 above and slot 1 here. The
            // smallest, 3<<16 = 196608, never collides with NONE, RESET or RETURN. Row 2, slot 1
            // gives (5<<16)|1 = 327681.
            action = ((i+3)<<16)|1;
            s = io.getIOKey(io.configScript.getScriptSettingChildName("/controlnames",i), 1);
            AddButton(new cButton(s, 0, x+w+95,y, 95,h, action, true));

            y+=h;
        }
        int bh = 25; //button height
        AddButton(new cButton(s_reset, 1, x,y, w,bh, RESET, true));
        y+=bh;
        AddButton(new cButton(s_return, 1, x,y, w,bh, RETURN, true));
    }

    public MenuControls(WT vm, WTEventCallback _callback, TFONT[]fontN, TFONT[]fontHL, WTBitmap _bmpCorners)
    {
        super(vm, _callback, fontN, fontHL, _bmpCorners);

        //we use a TWTIO singleton to get the info about the controls
        io = TWTIO.io;

        iNumControls = io.configScript.getScriptChildCount("/controlnames");
        // Room for the rows plus two more rows and 50 pixels. With 10 controls h = 15*12+50 = 230,
        // so before a level starts the menu sits at y = 480-230 = 250, and at y = 1 once
        // currentLevel is above 0.
        int h = 15*(iNumControls+2)+50;
        initGraphics(160,(statics.parent.currentLevel>0)? 1 : (480-h), 480,h);
    }

    /************************************************************************/
    //callback from the cInputBox we throw up for bind inputs...
    public void Input(String s)
    {
        try
        {
            if (s==null) return;  //cancelled!

            //get the value to bind...
            int key = -1;
            // Only the three mouse names map to codes 255 to 257. Any other string leaves key at
            // -1, so nothing is rebound, but the pending rebind is still cleared.
            if ( s.toLowerCase().equals("mouse1") ) key = 255;
            if ( s.toLowerCase().equals("mouse2") ) key = 256;
            if ( s.toLowerCase().equals("mouse3") ) key = 257;

            //are we binding to a mouse?
            if ( key > 0 )
            {
                // Decodes the pending action: 327681 gives row (327681>>16)-3 = 2 and slot
                // 327681&0xFFFF = 1.
                int item = (iCurrentRebind>>16)-3;
                int bind = iCurrentRebind&0xFFFF;
                io.unBindKey(io.configScript.getScriptSettingChildName("/controlnames",item), bind);
                io.bindKey(key, io.getIOKey( io.configScript.getScriptSettingChildName("/controlnames", item) ));
                io.saveBindings();
            }

            // -1 marks that no rebind is pending any more.
            iCurrentRebind = -1;
            DrawAllButtons();
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    //callback from the cInputBox we throw up for bind inputs...
    public void Input(char c)
    {
        try
        {
            // Backtick, tilde, h, H and escape (27) are refused, as is any char whose round trip
            // through fromAscii and toAscii comes back negative. These early returns leave
            // iCurrentRebind set.
            if (c=='`'||c=='~'||c=='h'||c=='H'||c==27)
            {
                Wt.outDebugString("invalid input char was "+c+", ascii: "+((int)c));
                return;
            }
            if (io.toAscii(io.fromAscii(c), true)<0)
            {
                Wt.outDebugString("invalid input char was "+c+", ascii: "+((int)c));
                return;
            }

            int item = (iCurrentRebind>>16)-3;
            int bind = iCurrentRebind&0xFFFF;
            io.unBindKey(io.configScript.getScriptSettingChildName("/controlnames",item), bind);
            io.bindKey(c, io.getIOKey( io.configScript.getScriptSettingChildName("/controlnames", item) ));
            io.saveBindings();

            iCurrentRebind = -1;
            DrawAllButtons();
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    //accessor functions for the button names (if dynamic)
    void updateButtonLabel(cButton button)
    {
        switch (button.action)
        {
            case NONE:
            case RESET:
            case RETURN:
                break;
            default:
                // Bind buttons take their label from the key now bound to that row and slot, so
                // labels follow a rebind or a reset.
                int item = (button.action>>16)-3;
                int bind = button.action&0xFFFF;
                button.label = io.getIOKey(io.configScript.getScriptSettingChildName("/controlnames", item), bind);
                break;
        }
        return;
    }

    //mouse action performed!
    public void doAction(cButton button)
    {
        switch (button.action)
        {
            case NONE:
                return;
            case RESET:
                io.resetDefaultBindings();
                io.saveBindings();
                DrawAllButtons();
                DrawButton(button, true);
                return;
            case RETURN:
                io = null;
                delete();
                return;
            default:
                // Remembers which row and slot to rebind; the cInputBox reports back through Input
                // with this menu as its callback.
                iCurrentRebind = button.action;
                int item = (button.action>>16)-3;
                int bind = button.action&0xFFFF;
                new cInputBox(Wt, s_bindmsg, this, this, fontHL[0], mouseX, mouseY, 100, 1, true, 1, true);
                return;
        }
    }
}
