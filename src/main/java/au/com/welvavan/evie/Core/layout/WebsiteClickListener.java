package au.com.welvavan.evie.Core.layout;

import android.content.Context;

import au.com.welvavan.evie.Models.BrowserUtils;

/**
 * A contact row that opens the website.
 */
class WebsiteClickListener extends ContactClickListener {

    WebsiteClickListener(BaseLayoutFragment fragment) {
        super(fragment);
    }

    @Override
    void open(Context context, String value) {
        BrowserUtils.openWebsite(context, value);
    }
}
