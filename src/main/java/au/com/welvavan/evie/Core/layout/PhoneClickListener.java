/*
 * Dials the contact row's value. BrowserUtils.openPhone removes its spaces and opens it as a
 * "tel:" address in another app.
 */
package au.com.welvavan.evie.Core.layout;

import android.content.Context;

import au.com.welvavan.evie.Models.BrowserUtils;

/**
 * A contact row that dials the number.
 */
class PhoneClickListener extends ContactClickListener {

    PhoneClickListener(BaseLayoutFragment fragment) {
        super(fragment);
    }

    @Override
    void open(Context context, String value) {
        BrowserUtils.openPhone(context, value);
    }
}
