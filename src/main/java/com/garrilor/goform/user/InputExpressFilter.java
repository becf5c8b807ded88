package com.garrilor.goform.user;

import android.text.InputFilter;
import android.text.Spanned;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.sdk.utils.ToastUtils;

/**
 * Overrides filter without calling super, so the AllCaps upper-casing never happens.
 */
public class InputExpressFilter extends InputFilter.AllCaps{

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {
        for(int i = start; i < end; i++){
            // Each inserted character is tested. A high surrogate starts a character outside the
            // BMP, which covers most emoji.
            int code = source.charAt(i);
            Character.UnicodeBlock block = Character.UnicodeBlock.of(code);
            // Reject emoji and symbol input
            if (block == Character.UnicodeBlock.HIGH_SURROGATES ||
                    block == Character.UnicodeBlock.DINGBATS ||
                    block == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS ||
                    block == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_ARROWS) {
                ToastUtils.showShort(GoFormApplication.getInst(), R.string.unsupport_express);
                return "";
            }
        }
        return source;
    }

}
