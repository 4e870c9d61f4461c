/*
 * Converts a server creative response into flat, serializable ad data: landing URL, deep link,
 * action type, and a nested template with title, subtitle, main image, image list and video list.
 * Boxed numbers that are null become 0, and absent text parts keep their defaults. Each
 * constructor catches Throwable and logs it, so a malformed response yields a partly filled object
 * instead of an exception.
 */
package cj.mobile.blk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 结果数据
 */
public final class AdResponse implements Serializable {

  /**
   * 广告数据
   */
  public AdTemplateInfo templateInfo;

  /**
   * 落地url
   */
  public String message;

  /**
   * 深链数据
   */
  public String data;
  /**
   * 行为类型
   */
  public int code = 0;

  /**
   * A null creative leaves message and data null, code 0 and templateInfo null. templateInfo is
   * built only when adContent is present.
   */
  public AdResponse(ResponseCreative responseCreative) {
    try {
      if (responseCreative != null) {
        message = responseCreative.landUrl;
        data = responseCreative.deeplink;
        // type is a boxed Integer, and unboxing null would throw, so null maps to 0.
        code = responseCreative.type != null ? responseCreative.type : 0;
        Logger2.debug("server返回数据  ddp = " + code);
        TemplateResponse adContent = responseCreative.adContent;
        if (adContent != null) {
          templateInfo = new AdTemplateInfo(adContent);
        }
      }
    } catch (Throwable e) {
      Logger2.error("cjsdkad", e);
    }

  }

  public static class AdTemplateInfo implements Serializable {

    /**
     * 模版类型
     */
    public int templateType;
    /**
     * 标题
     */
    public String title = "";
    /**
     * 描述
     */
    public String subtitle = "";
    /**
     * 第一个素材图片
     */
    public AdItem mainItem = null;
    /**
     * 素材列表
     */
    public List<AdItem> itemList;

    /**
     * 广告视频列表
     */
    public List<AdExtra> extraList;

    public int displayType = 0;

    public String extraText = "";

    /**
     * The lists are created only inside the non-null branch. A null templateResponse leaves
     * itemList and extraList null, while any non-null one gives lists that are at least empty. If
     * an exception is thrown midway, fields set before it keep their values.
     */
    public AdTemplateInfo(TemplateResponse templateResponse) {
      if (templateResponse != null) {
        try {
          templateType = templateResponse.templateType != null ? templateResponse.templateType : 0;
          // Debug logging has its own catch, so a failure while dumping the response does not
          // abort parsing.
          try {
            if (Logger2.isDebug()) {
              JsonLogger.log(templateResponse);
              Logger2.debug("server返回数据 template_type = " + templateType);
            }
          } catch (Throwable e) {
          }

          // Adds one AdItem per entry, in server order. A null entry becomes an AdItem with a null
          // url and 0 for both sizes.
          itemList = new ArrayList<>();
          if (templateResponse.items != null) {
            for (ItemResponse item : templateResponse.items) {
              itemList.add(new AdItem(item));
            }
          }
          extraList = new ArrayList<>();
          if (templateResponse.extras != null) {
            for (ExtraResponse extra : templateResponse.extras) {
              extraList.add(new AdExtra(extra));
            }
          }

          // title keeps "" only when titleResponse is absent. A titleResponse that is present but
          // has null text sets title to null.
          if (templateResponse.titleResponse != null) {
            title = templateResponse.titleResponse.text;
          }
          if (templateResponse.subtitleResponse != null) {
            subtitle = templateResponse.subtitleResponse.text;
          }

          if (templateResponse.mainItemResponse != null) {
            mainItem = new AdItem(templateResponse.mainItemResponse);
          }

          displayType = templateResponse.displayType != null ? templateResponse.displayType : 0;

          extraText = templateResponse.extraText != null ? templateResponse.extraText : "";
        } catch (Throwable e) {
          Logger2.error("cjsdkad", e);
        }
      }

    }


    public static class AdItem implements Serializable {

      /**
       * 素材路径
       */
      public String url;

      /**
       * 素材宽度
       */
      public int width;

      /**
       * 素材高度
       */
      public int height;

      /**
       * A null itemResponse leaves url null and width and height 0.
       */
      public AdItem(ItemResponse itemResponse) {
        if (itemResponse != null) {
          url = itemResponse.url;
          width = itemResponse.width != null ? itemResponse.width : 0;
          height = itemResponse.height != null ? itemResponse.height : 0;
        }
      }
    }

    public static class AdExtra implements Serializable {

      /**
       * 素材路径
       */
      public String url;

      /**
       * 素材宽度
       */
      public int width;

      /**
       * 素材高度
       */
      public int height;

      /**
       * 素材比特率
       */
      public int bitrate;

      /**
       * Each null boxed field becomes 0. For example, width 720 with a null bitrate gives width
       * 720 and bitrate 0.
       */
      public AdExtra(ExtraResponse extra) {
        if (extra != null) {
          url = extra.url;
          width = extra.width != null ? extra.width : 0;
          height = extra.height != null ? extra.height : 0;
          bitrate = extra.bitrate != null ? extra.bitrate : 0;
        }
      }
    }

  }

}
