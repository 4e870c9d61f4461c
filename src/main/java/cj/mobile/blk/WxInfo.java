/*
 * Serializable holder that copies openId, nickname and headImgUrl from a proto message, logging
 * the raw message when debugging is enabled.
 */
package cj.mobile.blk;

import java.io.Serializable;

public class WxInfo implements Serializable {
  public String openId;
  public String nickname;
  public String headImgUrl;

  public WxInfo(WxInfoProto wxProto) {
    if (Logger2.isEnabled()) {
      Logger2.debug("server返回数据 wx_info(proto) = " + wxProto);
    }

    // A null proto leaves all three fields null.
    if (wxProto != null) {
      this.openId = wxProto.openId;
      this.nickname = wxProto.nickname;
      this.headImgUrl = wxProto.headImgUrl;
    }

  }
}
