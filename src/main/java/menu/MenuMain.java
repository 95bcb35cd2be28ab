/*
 * Builds the main menu, whose buttons depend on the game version and on whether a level is
 * running, and dispatches presses in doAction. Submenus are opened with this menu as their event
 * callback. Quit, new game and the can't-save notice each open a cConfirmBox answered through
 * ConfirmBoxAnswer. That method reads answerstate to know which question an answer belongs to, so
 * answerstate must be set before each box is opened.
 */
package menu;

import dark.Main;
import dark.TFONT;
import dark.cConfirmBox;
import dark.iConfirmBoxCallback;
import dark.statics;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTEventCallback;

public class MenuMain extends cMenu implements iConfirmBoxCallback
{
    /**
     * Starts as AS_QUIT. The switch in ConfirmBoxAnswer uses the literal values 0, 1 and 2 of
     * AS_QUIT, AS_NEW and AS_NONE.
     */
    private int answerstate = 0;
    private static final int AS_QUIT = 0;
    private static final int AS_NEW = 1;
    private static final int AS_NONE = 2;

    private String s_buynow;        //main menu strings
    private String s_resume;
    private String s_new;
    private String s_save;
    private String s_load;
    private String s_options;
    private String s_controls;
    private String s_help;
    private String s_quit;
    private String s_diff;
    private String s_cancel;
    private String s_cantsave;

    //menu actions
    public static final int NONE = 0;
    public static final int NEW =1;
    public static final int EXITMENU =2;
    public static final int SAVEMENU =3;
    public static final int LOADMENU =4;
    public static final int OPTIONSMENU =5;
    public static final int CONTROLSMENU =6;
    public static final int QUIT =7;
    public static final int HELP =9;
    public static final int CANNASAVELOAD =10;
    public static final int BUYNOW =11;

    void setup()
    {
        //get the menu strings
        try
        {
            s_buynow = statics.messageScript.getScriptSetting("/menus/main/buynow");
            s_resume = statics.messageScript.getScriptSetting("/menus/main/resume");
            s_new = statics.messageScript.getScriptSetting("/menus/main/new");
            s_save = statics.messageScript.getScriptSetting("/menus/main/save");
            s_load = statics.messageScript.getScriptSetting("/menus/main/load");
            s_options = statics.messageScript.getScriptSetting("/menus/main/options");
            s_controls = statics.messageScript.getScriptSetting("/menus/main/controls");
            s_help = statics.messageScript.getScriptSetting("/menus/main/help");
            s_quit = statics.messageScript.getScriptSetting("/menus/main/quit");
            s_diff = statics.messageScript.getScriptSetting("/menus/main/diff");
            s_cancel = statics.messageScript.getScriptSetting("/menus/main/cancel");
            s_cantsave = statics.messageScript.getScriptSetting("/menus/main/cantsave");
        }
        catch (Exception e)
        {
            e.printStackTrace();            
        }

        // Buttons stack down from (20,20), each 25 pixels high.
        int x=0+20, y=0+20, h=25, w=100;

        //demo version only gets a "buy now" option
        if ( statics.parent.getGameVersion() != 1 )
        {
            // Any version other than 1 gets the buy-now button plus a 10-pixel gap, which is the
            // extra 35 the constructor allows for.
            AddButton( new cButton(s_buynow, 1, x,y, w,h, BUYNOW, true) );
            y+=h+10;
        }

        //resume if we're entered after startup...
        if ( statics.parent.currentLevel > 0 )
        {
            // Resume only exists once a level is running; it accounts for the 25 pixels between
            // the constructor's 215 and 240.
            AddButton(new cButton(s_resume, 1, x,y, w,h, EXITMENU, true));
            y+=h;
        }

        AddButton(new cButton(s_new, 1, x,y, w,h, NEW, true));
        y+=h;

        //these versions do not have save/load options!
        if ( statics.parent.getGameVersion()==0 || statics.parent.getGameVersion() == 3 )
        {
            //demo only gives you these options as buttons that say ou can't do them...
            AddButton(new cButton(s_save, 1, x,y, w,h, CANNASAVELOAD, false));
            y+=h;
            AddButton(new cButton(s_load, 1, x,y, w,h, CANNASAVELOAD, false));
            y+=h;
        }
        else
        {
            // Versions 0 and 3 get save and load labels with CANNASAVELOAD, which doAction answers
            // with a can't-save notice. Every other version opens the real save and load menus.
            AddButton(new cButton(s_save, 1, x,y, w,h, SAVEMENU, true));
            y+=h;
            AddButton(new cButton(s_load, 1, x,y, w,h, LOADMENU, true));
            y+=h;
        }

        AddButton(new cButton(s_options, 1, x,y, w,h, OPTIONSMENU, true));
        y+=h;
    
        AddButton(new cButton(s_controls, 1, x,y, w,h, CONTROLSMENU, true));
        y+=h;

        AddButton(new cButton(s_help, 1, x,y, w,h, HELP, true));
        y+=h;

        AddButton(new cButton(s_quit, 1, x,y, w,h, QUIT, true));
    }

    public MenuMain( WT vm, WTEventCallback _callback, TFONT[]fontN, TFONT[]fontHL, WTBitmap _bmpCorners)
    {
        super(vm, _callback, fontN, fontHL, _bmpCorners);

        //we only work well in the upper left. . . .
        int h = ( (statics.parent.currentLevel > 0)? 240 : 215);
        //demo gives an additional option (buy now)
        if ( statics.parent.getGameVersion() != 1 )
            h += 35;
        int w = 150;
        // Base height 215 is the 20-pixel top margin, seven 25-pixel buttons and a 20-pixel bottom
        // margin. With a level running and the buy-now button, h = 215+25+35 = 275, so the menu
        // spans y 65 to 340; its bottom edge is always at 340.
        initGraphics(10,340-h, w,h);
    }

    //we're either confirming an exit or a new game
    public void ConfirmBoxAnswer(int answer)
    {
        // The answer is an index into the choice list of whichever box was opened last.
        switch(answerstate)
        {
            //quit?
            case 0:
                // Answer 0 is the first quit choice (a0); any other answer leaves the game
                // running.
                if ( answer != 0 )
                    break;
                // Only with assets loaded does it set cursor state 0, restore the screen
                // resolution, delete the menu and ask the host page to run closeWindow. A failing
                // script call is printed and ignored.
                if (bAssetsLoaded)
                {
                    Wt.setMouseCursorState(0);
                    statics.parent.Wt.restoreResolution();
                    delete();
                    try
                    {
                        Main.host.eval("closeWindow();");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                return;

            //new game?
            case 1:
                // Answers 0 to 3 are the difficulty choices built in doAction; 4 is cancel and
                // falls out of the switch.
                if ( answer < 0 || answer > 3 )
                    break;
                // Multipliers are set from the chosen difficulty before newGame runs.
                statics.parent.setMultipliers(answer);
                statics.parent.newGame();
                Wt.setMouseCursorState(0);
                clearmenus = true;
                return;

            //just quit the box...
            case 2:
                break;
        }
    }

    //accessor functions for the button names (if dynamic)
    void updateButtonLabel(cButton button)
    {
    }

    //mouse action performed!
    public void doAction(cButton button)
    {
        switch (button.action)
        {
            case EXITMENU:
                // Resume is ignored until assets are loaded, and then it deletes the menu.
                if ( bAssetsLoaded )
                {
                    Wt.setMouseCursorState(0);
                    delete();
                    return;
                }
                break;
                
            case NEW:
                //ask for the difficulty, then set multipliers and start new game...
                if (bAssetsLoaded)
                {
                    String s1 = s_diff;
                    String s2[];
                    // Five choices: entries 0 to 3 read "0- " plus the name under /difficulty/0
                    // and so on, and entry 4 is cancel. This matches the range ConfirmBoxAnswer
                    // accepts.
                    s2 = new String[5];
                    for (int i=0; i<4; i++) //make the difficulty choices...
                        s2[i] = ""+i+"- "+statics.darkScript.getScriptSetting("/difficulty/"+i+"/name");
                    s2[4] = s_cancel;                

                    // Set before the box opens so that its answer is read as a difficulty.
                    answerstate = AS_NEW;
                    new cConfirmBox(Wt, s1, s2, this, this, fontHL[0], mouseX-10, mouseY-10, 250, true);
                }
                return;

            case SAVEMENU:
                new MenuSave( Wt, this, fontN, fontHL, bmpCorners);
                return;
            case LOADMENU:
                new MenuLoad( Wt, this, fontN, fontHL, bmpCorners);
                return;
            case OPTIONSMENU:
                new MenuOptions( Wt, this, fontN, fontHL, bmpCorners);
                return;
            case CONTROLSMENU:
                new MenuControls( Wt, this, fontN, fontHL, bmpCorners);
                return;
            case QUIT:
            {
                //quit!
                String quitstr;
                String sq;
                String[] sa = new String[2];
                // r is 0 to 9. If /menus/quit/r has no question, the def entry supplies the
                // question and both answers instead.
                int r = (int)(Math.random()*10); //pick a string!
                if ( statics.messageScript.getScriptSetting("/menus/quit/"+r+"/q") != null )
                    sq = "/menus/quit/"+r;
                else
                    sq = "/menus/quit/def";
                quitstr = statics.messageScript.getScriptSetting(sq+"/q");
                sa[0] = statics.messageScript.getScriptSetting(sq+"/a0");
                sa[1] = statics.messageScript.getScriptSetting(sq+"/a1");
                answerstate = AS_QUIT;
                new cConfirmBox(Wt, quitstr, sa, this, this, fontHL[0], mouseX-10, mouseY-10, 250, true);
                return;
            }

            case HELP:
                // The help page address comes from the game script.
                statics.launchWebPage(statics.darkScript.getScriptSetting("/HTML/HelpMain"));
                return;
            case CANNASAVELOAD:
            {
                //tell us you can't save/load...
                String sa[] = new String[1];
                sa[0] = statics.messageScript.getScriptSetting("/general/ok");
                // The notice has one OK choice and AS_NONE, so any answer does nothing.
                answerstate = AS_NONE; //popup with no action
                new cConfirmBox(Wt, s_cantsave, sa, this, this, fontHL[0], mouseX-50, mouseY-50, 120, true);
                return;
            }
            
            case BUYNOW:
            {
                // Restores the screen resolution before asking the host page to run openBuy; a
                // failing call is printed and ignored.
                statics.parent.Wt.restoreResolution();
                try
                {
                    Main.host.eval("openBuy();");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return;
            }
            
            case NONE:
                return;
        }
    }
}
