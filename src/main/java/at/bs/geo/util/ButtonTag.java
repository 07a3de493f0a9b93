/*
 * Per-button data kept as a view tag: score, type, label id, question.
 */
package at.bs.geo.util;

import at.bs.geo.data.Question;

public class ButtonTag {
    public int score;
    public ButtonType buttonType = ButtonType.Normal;
    public int textBoxId;
    public Question question;
    public QuestionContextBase questionContext;
}
