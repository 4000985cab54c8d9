package com.github.glomadrian.codeinputlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Replacement for the CodeInput library (not served here): an EditText that takes at most its
 * "codes" digits (attribute app:codes, 4 by default). getCode() gives the digits typed.
 */
public class CodeInput extends EditText {

    public CodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        int codesAttr = context.getResources().getIdentifier("codes", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{codesAttr});
        int codes = a.getInt(0, 4);
        a.recycle();
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(codes)});
    }

    public Character[] getCode() {
        String digits = getText().toString();
        Character[] code = new Character[digits.length()];
        for (int i = 0; i < code.length; i++) {
            code[i] = digits.charAt(i);
        }
        return code;
    }
}
