// Stand-in for the Umeng feedback SDK's SyncListener: told which of the user's replies a sync sent
// and which developer replies it brought in.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    void onSendUserReply(List<Reply> replyList);

    void onReceiveDevReply(List<Reply> replyList);
}
