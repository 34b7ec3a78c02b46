package com.dralabex.map.webview.event;

/** EventBus payload: the question a user answers (JSON with question_id, username) and its quoted prefix. */
public class AnswerUserQuestionEvent {
    private final String answerUserJson;
    private final CharSequence spannableString;

    public AnswerUserQuestionEvent(String answerUserJson, CharSequence spannableString) {
        this.answerUserJson = answerUserJson;
        this.spannableString = spannableString;
    }

    public String getAnswerUserJson() {
        return answerUserJson;
    }

    public CharSequence getSpannableString() {
        return spannableString;
    }
}
