// Stand-in for Android-PickerView's TimePickerBuilder under the obfuscated name the code uses (b.b).
package com.bigkoo.pickerview.b;

import android.content.Context;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.d.g;

public class b extends TimePickerBuilder {
    public b(Context context, g listener) {
        super(context, listener);
    }
}
