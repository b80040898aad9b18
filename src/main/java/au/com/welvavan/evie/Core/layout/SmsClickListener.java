/*
 * Texts the contact row's value. BrowserUtils.openSms removes its spaces and opens it as an "sms:"
 * address in another app.
 */
package au.com.welvavan.evie.Core.layout;

import android.content.Context;

import au.com.welvavan.evie.Models.BrowserUtils;

/**
 * A contact row that texts the number.
 */
class SmsClickListener extends ContactClickListener {

    SmsClickListener(BaseLayoutFragment fragment) {
        super(fragment);
    }

    @Override
    void open(Context context, String value) {
        BrowserUtils.openSms(context, value);
    }
}
