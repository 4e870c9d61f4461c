/*
 * Listener that, for ReportData objects, replaces their extra field with a JSON string built from
 * a map; it ignores all other objects.
 */
package cj.mobile.blk;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraJsonAppender implements ExtraRegistry.ExtraListener{
  public ExtraJsonAppender(AdUnit adUnit) {
  }
  @Override
  public void onAddExtra(Object obj) {
    if (obj instanceof ReportData) {
      HashMap<String, Object> appendExtras = null;
      // On a JSONException the extra field keeps its previous value.
      try {
        ((ReportData)obj).extra = new JSONObject(JsonUtil.toJson(appendExtras)).toString();
      } catch (JSONException e) {
      }
    }
  }
}
