/*
 * A four-option answer picker for a question. It inflates one layout with four rows, each holding
 * an EditText for the option text and a ToggleButton as its marker, and adds that layout as its
 * only child. Tapping a row goes through clickListener to CheckAnswer, which clears all four
 * toggles, records the choice in mAnswer and checks the matching toggle, so at most one is on.
 * setOptions fills the rows from a question's options, and the editable attribute read at
 * construction decides whether the option texts can be typed, which validOptions then checks.
 */
package com.lanreno.dd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.lanreno.dd.R;
import com.lanreno.dd.bean.Question;
import com.lanreno.dd.util.StringUtil;

import java.util.List;

public class AnswerRadioGroup extends LinearLayout {

    /**
     * Each constant carries an index from 0 to 3 that links it to a row position in setOptions and
     * to its letter from valueString.
     */
    public enum Answer {
        A(0), B(1), C(2), D(3);
        private int value;

        Answer(int _value) {
            value = _value;
        }

        public String valueString() {
            switch (value) {
                case 0:
                    return "A";

                case 1:
                    return "B";

                case 2:
                    return "C";

                case 3:
                    return "D";

                default:
                    return "";
            }
        }

        public int value() {
            return value;
        }
    }

    public Answer getAnswer() {
        return mAnswer;
    }

    public boolean isCorrect(String correctOption) {
        // Gives false before any row is tapped; otherwise it compares letters ignoring case, so a
        // correct option of "b" matches Answer.B.
        return mAnswer != null && mAnswer.valueString().equalsIgnoreCase(correctOption);
    }

    private LinearLayout answerLayoutA = null;
    private LinearLayout answerLayoutB = null;
    private LinearLayout answerLayoutC = null;
    private LinearLayout answerLayoutD = null;

    private Answer mAnswer;

    private EditText tvAnswerA = null;
    private EditText tvAnswerB = null;
    private EditText tvAnswerC = null;
    private EditText tvAnswerD = null;

    private ToggleButton checkBoxA = null;
    private ToggleButton checkBoxB = null;
    private ToggleButton checkBoxC = null;
    private ToggleButton checkBoxD = null;

    public AnswerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.AnswerRadioGroup);
        // editable falls back to false when the attribute is absent, which gives read-only option
        // fields.
        boolean hasEdit = typedAttrs.getBoolean(R.styleable.AnswerRadioGroup_editable,false);

        initUI(hasEdit);
    }

    private void initUI(boolean isEdit) {
        View answerView = LayoutInflater.from(getContext()).inflate(R.layout.race_answer, null);

        answerLayoutA = (LinearLayout) answerView.findViewById(R.id.answerLayout1);
        answerLayoutB = (LinearLayout) answerView.findViewById(R.id.answerLayout2);
        answerLayoutC = (LinearLayout) answerView.findViewById(R.id.answerLayout3);
        answerLayoutD = (LinearLayout) answerView.findViewById(R.id.answerLayout4);

        answerLayoutA.setOnClickListener(clickListener);
        answerLayoutB.setOnClickListener(clickListener);
        answerLayoutC.setOnClickListener(clickListener);
        answerLayoutD.setOnClickListener(clickListener);

        tvAnswerA = (EditText) answerView.findViewById(R.id.tv_answer_a);
        tvAnswerB = (EditText) answerView.findViewById(R.id.tv_answer_b);
        tvAnswerC = (EditText) answerView.findViewById(R.id.tv_answer_c);
        tvAnswerD = (EditText) answerView.findViewById(R.id.tv_answer_d);

        // Read-only mode removes the field backgrounds and disables the fields, so they only
        // display text.
        if(!isEdit) {
            tvAnswerA.setBackgroundResource(android.R.color.transparent);
            tvAnswerB.setBackgroundResource(android.R.color.transparent);
            tvAnswerC.setBackgroundResource(android.R.color.transparent);
            tvAnswerD.setBackgroundResource(android.R.color.transparent);
            tvAnswerA.setEnabled(false);
            tvAnswerB.setEnabled(false);
            tvAnswerC.setEnabled(false);
            tvAnswerD.setEnabled(false);
        }

        checkBoxA = (ToggleButton) answerView.findViewById(R.id.checkBox_a);
        checkBoxB = (ToggleButton) answerView.findViewById(R.id.checkBox_b);
        checkBoxC = (ToggleButton) answerView.findViewById(R.id.checkBox_c);
        checkBoxD = (ToggleButton) answerView.findViewById(R.id.checkBox_d);

        addView(answerView);
    }

    /**
     * Clearing all four toggles first keeps them mutually exclusive; then only the toggle for
     * answer is checked. answer must not be null, since answer.value is read.
     */
    private void CheckAnswer(Answer answer) {

        checkBoxA.setChecked(false);
        checkBoxB.setChecked(false);
        checkBoxC.setChecked(false);
        checkBoxD.setChecked(false);

        mAnswer = answer;

        if (answer.value == Answer.A.value) {
            checkBoxA.setChecked(true);
        } else if (answer.value == Answer.B.value) {
            checkBoxB.setChecked(true);
        } else if (answer.value == Answer.C.value) {
            checkBoxC.setChecked(true);
        } else if (answer.value == Answer.D.value) {
            checkBoxD.setChecked(true);
        }
    }

    /**
     * Turns the id of the tapped row into its letter; the four rows are the only views given this
     * listener.
     */
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.answerLayout1:
                    CheckAnswer(Answer.A);
                    break;

                case R.id.answerLayout2:
                    CheckAnswer(Answer.B);
                    break;

                case R.id.answerLayout3:
                    CheckAnswer(Answer.C);
                    break;

                case R.id.answerLayout4:
                    CheckAnswer(Answer.D);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * True only when all four fields hold text after trimming, whether or not their rows are
     * visible.
     */
    public boolean validOptions() {

        String answerA = tvAnswerA.getText().toString().trim();
        String answerB = tvAnswerB.getText().toString().trim();
        String answerC = tvAnswerC.getText().toString().trim();
        String answerD = tvAnswerD.getText().toString().trim();

        return !StringUtil.isEmpty(answerA) && !StringUtil.isEmpty(answerB)
                && !StringUtil.isEmpty(answerC) && !StringUtil.isEmpty(answerD);

    }

    /**
     * Returns the untrimmed text of the row that matches answer.
     */
    public String getOptionDescription(Answer answer) {

        return answer.value == Answer.A.value ? tvAnswerA.getText().toString() :
                answer.value == Answer.B.value ? tvAnswerB.getText().toString() :
                        answer.value == Answer.C.value ? tvAnswerC.getText().toString() :
                                answer.value == Answer.D.value ? tvAnswerD.getText().toString() :
                                        "";
    }

    /**
     * Options are placed by list index, 0 going to A through 3 to D, and each filled row is made
     * visible. Entries past the fourth are skipped, rows with no option keep their earlier state,
     * and a null or empty list changes nothing.
     */
    public void setOptions(List<Question.Option> options) {

        if(options == null || options.size() <= 0) {
            return;
        }

        for (int i = 0; i < options.size(); i++) {

            if (i == Answer.A.value) {

                answerLayoutA.setVisibility(View.VISIBLE);
                tvAnswerA.setText(options.get(i).description);
            } else if (i == Answer.B.value) {

                answerLayoutB.setVisibility(View.VISIBLE);
                tvAnswerB.setText(options.get(i).description);
            } else if (i == Answer.C.value) {

                answerLayoutC.setVisibility(View.VISIBLE);
                tvAnswerC.setText(options.get(i).description);
            } else if (i == Answer.D.value) {

                answerLayoutD.setVisibility(View.VISIBLE);
                tvAnswerD.setText(options.get(i).description);
            }
        }

    }
}
