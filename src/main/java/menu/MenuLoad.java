package menu;

import dark.TFONT;
import dark.cConfirmBox;
import dark.iConfirmBoxCallback;
import dark.statics;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTEventCallback;

/**
 * Lists seven save slots (six numbered plus a quick slot) and asks for confirmation before loading
 * one.
 */
public class MenuLoad extends cMenu implements iConfirmBoxCallback
{
    private String s_empty;          //load menu strings
    private String s_load;
    private String s_diff;
    private String s_return;
    
    /**
     * Holds the zero-based slot chosen in doAction until the confirm box answers; -1 means none.
     */
    private int iSaveSlot=-1; //save slot we're asscoiated with (before we ask "are you sure")

    //menu actions (there'll be one corresponding to each slot...)
    public static final int NONE = 0;
    public static final int SLOT1 = 1;
    public static final int SLOT2 = 2;
    public static final int SLOT3 = 3;
    public static final int SLOT4 = 4;
    public static final int SLOT5 = 5;
    public static final int SLOT6 = 6;
    public static final int SLOTQUICK = 7;
    public static final int RETURN = 8;


    void setup()
    {
        int x=0+20, y=0+20, h=15, w=365;

        String gamename;
        try
        {
            s_empty = statics.messageScript.getScriptSetting("/menus/load/empty");
            s_load = statics.messageScript.getScriptSetting("/menus/load/load");
            s_diff = statics.messageScript.getScriptSetting("/menus/load/diff");
            s_return = statics.messageScript.getScriptSetting("/menus/load/return");
        }
        catch (Exception e) { e.printStackTrace(); }


        //generate the slot buttons and a label if empty...
        for (int i=0; i<7; i++)
        {
            // A null name means the slot is empty, shown as an inactive label; slot i gets action
            // SLOT1+i, so the quick slot is index 6.
            gamename = statics.parent.getGameName(i);
            if ( gamename == null )
                AddButton(new cButton(s_empty, 0, x,y, w,h, NONE, false));
            else
                AddButton(new cButton( gamename, 0, x,y, w,h, SLOT1+i, true));
            y+=h;
        }

        //and return...
        h=25;
        AddButton(new cButton(s_return, 1, x,y, w,h, RETURN, true));
    }

    public MenuLoad( WT vm, WTEventCallback _callback, TFONT[]fontN, TFONT[]fontHL, WTBitmap _bmpCorners)
    {
        super(vm, _callback, fontN, fontHL, _bmpCorners);
        initGraphics(160,130, 400,170);
    }

    //we show a confirmation box when a slot is pushed...
    public void ConfirmBoxAnswer(int answer)
    {
        try
        {
            // Only answer 0 loads; any other answer just clears the chosen slot.
            if ( answer == 0 )
            {
                //load!
                Wt.outDebugString("load slot "+iSaveSlot+", answer: "+answer);
                // All objects are resurrected before loading the saved game.
                statics.parent.ResurrectAllObjects();
                statics.parent.loadGame(iSaveSlot);
                // Setting clearmenus closes the menus after the load.
                clearmenus = true;
            }
        }
        catch (Exception e) { e.printStackTrace(); }

        //won't need the save slot anymore...
        iSaveSlot = -1;
    }

    //accessor functions for the button names (if dynamic)
    void updateButtonLabel(cButton button)
    {
    }

    //mouse action performed!
    public void doAction(cButton button)
    {
        // Cleared first so a stale slot from an earlier unanswered confirm is never loaded.
        iSaveSlot=-1; //in case we already had a slot setup

        switch (button.action)
        {
            case NONE:
            return;

            case SLOT1:
            case SLOT2:
            case SLOT3:
            case SLOT4:
            case SLOT5:
            case SLOT6:
            case SLOTQUICK:
                Wt.outDebugString("now confirm loading of slot "+button.action);
                // Actions start at 1 while slots start at 0, so SLOT1 loads slot 0 and SLOTQUICK
                // loads slot 6.
                iSaveSlot = button.action-1;
                // The first character of the saved game's name is used as the difficulty index to
                // look up the difficulty name.
                new cConfirmBox(Wt, s_load+button.label+s_diff+statics.darkScript.getScriptSetting("/difficulty/"+ button.label.charAt(0) +"/name"),
                    null, this, this, fontHL[0], mouseX-10, mouseY-10, 320, true);
                return;
            case RETURN:
                delete();
                return;
        }
    }
}
