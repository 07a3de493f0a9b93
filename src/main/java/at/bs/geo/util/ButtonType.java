/*
 * Role of a question button: normal, second-to-last or last question.
 */
package at.bs.geo.util;

public enum ButtonType {
    Normal,
    SecondToLastQuestion,
    LastQuestion
}
