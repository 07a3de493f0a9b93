/*
 * Builds one review dialog and refills it for each question. initQuestionReviewDialog must run
 * once before initQuestionReviewDialogValues and showDialog, because both use the inflated view
 * and the dialog it creates. Question text, image and answers come from the local database through
 * the offset service. The question number, the stored correct answer id and the player's answer id
 * come from the match data.
 */
package at.bs.geo.services;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.bs.geo.R;
import at.bs.geo.activity.BaseActivity;
import at.bs.geo.data.Answer;
import at.bs.geo.data.Question;
import at.bs.geo.data.multiplayer.QuestionPlayerAnswer;

import java.sql.SQLException;

/**
 * Dialog that shows an answered multiplayer question with its answers, the correct one and the player's marked.
 */
public class MultiplayerReviewQuestionGuiService {
    private BaseActivity mActivity;
    /**
     * Maps question and answer ids stored with the match onto the local database.
     */
    private MultiplayerDBOffsetService mDBOffsetService;
    private View mDialogView;
    private AlertDialog mDialog;

    public MultiplayerReviewQuestionGuiService(BaseActivity activity) {
        mActivity = activity;
        mDBOffsetService = new MultiplayerDBOffsetService(activity);
    }

    public void initQuestionReviewDialog() {
        // Inflated without a parent because the AlertDialog hosts it; the same view is reused for
        // every question.
        mDialogView = LayoutInflater.from(mActivity).inflate(R.layout.review_question_dialog, null);
        mDialog = new AlertDialog.Builder(mActivity)
                .setView(mDialogView)
                .setPositiveButton(mActivity.getString(R.string.dialog_ok), null)
                .create();
    }

    /**
     * Reads the question from the database; stored answer ids are matched through the id offset of the current
     * database.
     */
    public void initQuestionReviewDialogValues(QuestionPlayerAnswer questionPlayerAnswer) {
        Question question;
        try {
            question = mDBOffsetService.getQuestionById(questionPlayerAnswer.mQuestion.id);
        } catch (SQLException e) {
            e.printStackTrace();
            // On a database error or an unknown question the dialog keeps the previous question's
            // values.
            return;
        }
        if (question == null) return;

        mDialog.setTitle(mActivity.getString(R.string.mp_review_header, questionPlayerAnswer.mQuestionNumber));
        ((TextView) mDialogView.findViewById(R.id.textViewReviewQuestion)).setText(question.value);

        ImageView image = (ImageView) mDialogView.findViewById(R.id.imageViewReviewQuestion);
        // getIdentifier returns 0 for an unknown drawable name, which hides the image just as for
        // a question without one.
        int imageId = question.hasImage() ? mActivity.getResources().getIdentifier(question.image, "drawable", mActivity.getPackageName()) : 0;
        if (imageId != 0) image.setImageBitmap(BitmapService.decodeResource(mActivity.getResources(), imageId));
        image.setVisibility(imageId != 0 ? View.VISIBLE : View.GONE);

        // This offset relates the local correct answer id to the one stored with the match;
        // isPlayersAnswer uses it to compare the player's stored answer id with local answer ids.
        int offset = mDBOffsetService.getAnswerIdOffset(question.getCorrectAnswerId(), questionPlayerAnswer.mQuestion.correctAnswerId);
        ViewGroup answerViews = (ViewGroup) mDialogView.findViewById(R.id.layoutReviewAnswers);
        int i = 0;
        for (Answer answer : question.answers) {
            // Answer i goes into child view i of the answer layout, in the order of
            // question.answers.
            TextView tv = (TextView) answerViews.getChildAt(i++);
            tv.setText(answer.value);
            // The correct answer is highlighted whatever the player picked, and a wrong pick is
            // marked. All other answers are reset to transparent so colours from an earlier
            // question do not linger.
            if (Boolean.TRUE.equals(answer.isCorrect))
                tv.setBackgroundResource(R.color.answer_correct);
            else if (mDBOffsetService.isPlayersAnswer(answer.id, questionPlayerAnswer.mPlayerAnswer.answerId, offset))
                tv.setBackgroundResource(R.color.answer_wrong);
            else
                tv.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void showDialog() {
        // Shows the values from the last initQuestionReviewDialogValues call.
        mDialog.show();
    }
}
