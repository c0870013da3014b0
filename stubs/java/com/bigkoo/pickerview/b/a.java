// Stand-in for Android-PickerView's OptionsPickerBuilder under the obfuscated name the code uses (b.a).
package com.bigkoo.pickerview.b;

import android.content.Context;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.d.e;

public class a extends OptionsPickerBuilder {
    public a(Context context, e listener) {
        super(context, listener);
    }
}
