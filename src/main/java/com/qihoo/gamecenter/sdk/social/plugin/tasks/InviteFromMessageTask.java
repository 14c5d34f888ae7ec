/*
 * Builds a SENDTO Intent addressed to the phone extra, with content in sms_body, which
 * AppShareTask then starts.
 */
package com.qihoo.gamecenter.sdk.social.plugin.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 用短信邀请：发给 intent 的 phone，内容为 content
 */
public class InviteFromMessageTask extends AppShareTask {

    public InviteFromMessageTask(Context context) {
    }

    @Override
    protected Intent shareIntent(Intent args) {
        // sms_body is the extra that messaging apps read as the prefilled text.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + args.getStringExtra("phone")))
                .putExtra("sms_body", args.getStringExtra("content"));
    }
}
