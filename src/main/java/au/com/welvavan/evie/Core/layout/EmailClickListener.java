package au.com.welvavan.evie.Core.layout;

import android.content.Context;

import au.com.welvavan.evie.Models.BrowserUtils;

/**
 * A contact row that writes to the address.
 */
class EmailClickListener extends ContactClickListener {

    EmailClickListener(BaseLayoutFragment fragment) {
        super(fragment);
    }

    @Override
    void open(Context context, String value) {
        // The value is the tapped row's tag, handed on unchanged.
        BrowserUtils.openEmail(context, value);
    }
}
