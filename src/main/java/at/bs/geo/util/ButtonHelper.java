/*
 * Looks up the fixed question buttons of the current activity layout and tags each with a
 * ButtonTag holding its score, its type and the id of its label TextView. GetButtons returns the
 * fifteen single-player buttons and GetMultiplayerButtons the five multiplayer ones, both in
 * ascending score. The TextView getters call these first and then resolve each label through the
 * tag. Every call re-tags the buttons with fresh ButtonTag objects, replacing anything stored in
 * the old tags, such as a question.
 */
package at.bs.geo.util;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import at.bs.geo.R;

import java.util.ArrayList;

public class ButtonHelper {
    Activity mContext = null;

    public ButtonHelper(Activity context){
        mContext = context;
    }

    public ArrayList<ImageButton> GetButtons() {
        ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
        GetQuestionButtons(buttons);
        return buttons;
    }

    public ArrayList<ImageButton> GetMultiplayerButtons() {
        ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
        GetQuestionMultiplayerButtons(buttons);
        return buttons;
    }

    public ArrayList<TextView> GetButtonTextViews(){
        ArrayList<ImageButton> buttons = GetButtons();

        ArrayList<TextView> list = new ArrayList<TextView>();
        for (ImageButton button : buttons) {
            TextView tv = GetImageButtonTextView(button);

            if(tv != null)
                list.add(tv);
        }

        return list;
    }

    public ArrayList<TextView> GetMultiplayerButtonTextViews(){
        ArrayList<ImageButton> buttons = GetMultiplayerButtons();

        ArrayList<TextView> list = new ArrayList<TextView>();
        for (ImageButton button : buttons) {
            TextView tv = GetImageButtonTextView(button);

            if(tv != null)
                list.add(tv);
        }

        return list;
    }

    /**
     * Order is ascending score, 10 to 500; only the last two get SecondToLastQuestion and
     * LastQuestion, and all others are Normal.
     */
    private void GetQuestionButtons(ArrayList<ImageButton> list) {
        list.add(GetImageButton(R.id.btn10, 10, R.id.tvBtn10));
        list.add(GetImageButton(R.id.btn20, 20, R.id.tvBtn20));
        list.add(GetImageButton(R.id.btn30, 30, R.id.tvBtn30));
        list.add(GetImageButton(R.id.btn40, 40, R.id.tvBtn40));
        list.add(GetImageButton(R.id.btn50, 50, R.id.tvBtn50));
        list.add(GetImageButton(R.id.btn60, 60, R.id.tvBtn60));
        list.add(GetImageButton(R.id.btn70, 70, R.id.tvBtn70));
        list.add(GetImageButton(R.id.btn80, 80, R.id.tvBtn80));
        list.add(GetImageButton(R.id.btn90, 90, R.id.tvBtn90));
        list.add(GetImageButton(R.id.btn100, 100, R.id.tvBtn100));
        list.add(GetImageButton(R.id.btn150, 150, R.id.tvBtn150));
        list.add(GetImageButton(R.id.btn200, 200, R.id.tvBtn200));
        list.add(GetImageButton(R.id.btn250, 250, R.id.tvBtn250));
        list.add(GetImageButton(R.id.btn300, 300, ButtonType.SecondToLastQuestion, R.id.tvBtn300));
        list.add(GetImageButton(R.id.btn500, 500, ButtonType.LastQuestion, R.id.tvBtn500));
    }

    /**
     * Multiplayer uses five buttons, 100 to 500 in steps of 100, all Normal; btn100, btn200,
     * btn300 and btn500 are ids also used in single player.
     */
    private void GetQuestionMultiplayerButtons(ArrayList<ImageButton> list) {
        list.add(GetImageButton(R.id.btn100, 100, R.id.tvBtn100));
        list.add(GetImageButton(R.id.btn200, 200, R.id.tvBtn200));
        list.add(GetImageButton(R.id.btn300, 300, R.id.tvBtn300));
        list.add(GetImageButton(R.id.btn400, 400, R.id.tvBtn400));
        list.add(GetImageButton(R.id.btn500, 500, R.id.tvBtn500));
    }

    private Button GetButton(int id, int score) {
        return GetButton(id, score, ButtonType.Normal);
    }

    /**
     * Applies the same tagging to a plain Button but sets no label id, so textBoxId stays 0.
     */
    private Button GetButton(int id, int score, ButtonType buttonType) {
        Button b = (Button)mContext.findViewById(id);
        ButtonTag buttonTag = new ButtonTag();
        buttonTag.score = score;
        buttonTag.buttonType = buttonType;
        b.setTag(buttonTag);
        return b;
    }

    private ImageButton GetImageButton(int id, int score, int textViewId) {
        return GetImageButton(id, score, ButtonType.Normal, textViewId);
    }

    private ImageButton GetImageButton(int id, int score, ButtonType buttonType, int textViewId) {
        // Every id must exist in the current layout: a missing view makes b null, and setTag then
        // throws NullPointerException.
        ImageButton b = (ImageButton)mContext.findViewById(id);
        ButtonTag buttonTag = new ButtonTag();
        buttonTag.score = score;
        buttonTag.buttonType = buttonType;
        buttonTag.textBoxId = textViewId;
        b.setTag(buttonTag);
        return b;
    }

    public TextView GetImageButtonTextView(ImageButton button){
        return GetImageButtonTextView(button, mContext);
    }

    /**
     * Static so code holding only a button and an activity can find its label; a null button, or a
     * button with no tag, gives null.
     */
    public static TextView GetImageButtonTextView(ImageButton button, Activity context){
        if(button == null)
            return null;

        ButtonTag buttonTag = (ButtonTag)button.getTag();
        if(buttonTag == null)
            return null;

        return (TextView)context.findViewById(buttonTag.textBoxId);
    }
}
