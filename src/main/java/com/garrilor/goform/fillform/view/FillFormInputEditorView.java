/*
 * Shows a free-text question and mirrors every edit into both the FormBean answer and the echo
 * store, keyed by form index. init inflates the layout and sets the input type from the bean's
 * local type. relationDataToView then adds the title, an optional length limit and hint, and
 * restores echo text, and relationTipView runs last. The TextWatcher is attached before any
 * restored text is set, so a restore also passes through afterTextChanged. For the ID-card type,
 * resetEditText swaps the accepted characters after every edit.
 */
package com.garrilor.goform.fillform.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.fillform.ConstraintUtils;

public class FillFormInputEditorView extends FillFormBaseView {

    private static final String TAG = "FillFormInputEditorView";

    private TextView title;

    private EditText editText;

    /**
     * Only afterTextChanged acts; the other two callbacks are required by the interface.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                mFormBean.setAnswer(s.toString());

                setEchoData(mFormBean.getForm_index(), s.toString());
            } else {
                mFormBean.setAnswer("");

                setEchoData(mFormBean.getForm_index(), "");
            }

            // Runs after storing, so the key listener matches the new length before the next
            // keystroke.
            resetEditText(s);
        }
    };

    public FillFormInputEditorView(Context context, FormBean formBean) {
        super(context, formBean);
        init();
        relationDataToView();
        relationTipView();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.fill_form_text_item, null);
        title = (TextView) view.findViewById(R.id.title);
        editText = (EditText) view.findViewById(R.id.form_item_edittext);

        // This text is set before the watcher is attached, so it is not written back to the echo
        // store.
        if (mFormBean.getAnswer() != null) {
            editText.setText(mFormBean.getAnswer());
        }
        editText.addTextChangedListener(textWatcher);

        // set Input Type
        switch (mFormBean.getLocal_type()) {
            case ConstraintUtils.LOCAL_TYPE_TEXT_PROPERTY:
                // Each recognised local type chooses a keyboard; any other type keeps the input
                // type the layout declares.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;

            case ConstraintUtils.LOCAL_TYPE_CAPITAL_LETTERS:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;

            case ConstraintUtils.LOCAL_TYPE_CARD_ID:
                // 18 位证件号，末位可为 X
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                // The length is capped at 18. The starting key listener allows x or X only if the
                // existing text already has 17 or more characters.
                editText.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(18)});
                if (editText.getText() != null && editText.getText().length() >= 17) {
                    editText.setKeyListener(DigitsKeyListener
                            .getInstance("xX0123456789"));
                } else {
                    editText.setKeyListener(DigitsKeyListener
                            .getInstance("0123456789"));
                }
                break;

            case ConstraintUtils.LOCAL_TYPE_PHONE_NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case ConstraintUtils.LOCAL_TYPE_TELEPHONE:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;

            case ConstraintUtils.LOCAL_TYPE_EMAIL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;

            default:

                break;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(view, params);
    }

    /**
     * Called after every edit. For type 1002 the allowed set widens to digits and x or X once the
     * text reaches 17 characters, and shrinks back to digits below that.
     */
    private void resetEditText(Editable s) {
        // set Input Type
        switch (mFormBean.getLocal_type()) {
            case ConstraintUtils.LOCAL_TYPE_CARD_ID:
                // For example, after the 17th digit the listener accepts x or X for the 18th
                // character, and deleting back to 16 characters restores digits only.
                if (s != null && s.length() >= 17) {
                    editText.setKeyListener(DigitsKeyListener
                            .getInstance("xX0123456789"));
                } else {
                    editText.setKeyListener(DigitsKeyListener
                            .getInstance("0123456789"));
                }
                break;

            default:

                break;
        }
    }

    private void relationDataToView() {
        title.setText(mFormBean.getDiscription());
        String hint = "";
        int maxLength = mFormBean.getMax_length();
        String titles = mContext.getResources().getString(R.string.input_hint)
                + mFormBean.getForm_name();
        // setFilters replaces the whole filter array, so for the ID-card type this limit takes the
        // place of the 18-character one. A zero or negative max length leaves both the filters and
        // the empty hint unchanged.
        if (maxLength > 0) {
            String maxLengthHint = mContext.getResources().getString(R.string.edittext_max_length,
                    maxLength);
            hint += maxLengthHint;
            editText.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(maxLength)});
        }

        editText.setHint(hint);

        String data = getEchoData(mFormBean.getForm_index());
        // Null or empty echo data leaves the bean's own answer in the field. Otherwise setText
        // fires the watcher, which writes the same value to the answer and the echo store and
        // resets the key listener.
        if (!TextUtils.isEmpty(data)) {
            mFormBean.setAnswer(data);
            editText.setText(data);
        }
    }
}
