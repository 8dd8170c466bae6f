/*
 * Shows password text with only its final character readable and every earlier position replaced
 * by a fixed mask character. Each call wraps the current source in a view that reads it on demand
 * instead of copying it.
 */
package com.lorroza.ims;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

// 마지막 입력 문자만 보이고 나머지는 가리는 비밀번호 변환
public class PasswordMaskTransformation extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedSequence(source);
    }

    public class MaskedSequence implements CharSequence {

        private CharSequence mSource;

        public MaskedSequence(CharSequence source) {
            mSource = source; // Store char sequence
        }

        @Override
        public char charAt(int index) {
            // Only the last index passes through. For "abc", indexes 0 and 1 give the mask and
            // index 2 gives 'c'. subSequence uses this method, so slices stay masked as well.
            return index == mSource.length() - 1 ? mSource.charAt(index) : '\u26AB';
        }

        @Override
        public int length() {
            return mSource.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            StringBuilder sb = new StringBuilder(end - start);
            for (int i = start; i < end; i++) sb.append(charAt(i));
            return sb.toString();
        }

    } // End MaskedSequence

}
