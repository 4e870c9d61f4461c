/*
 * Reports a mediation request in two steps. reportMediationRequest stamps the request id onto the
 * load params, works out the ad type, and hands ErrorReporter a callback. That callback runs
 * fillReportJson, which stores a JSON string of request id, ad type, adapter details and extra
 * key-values on the report data. Errors are logged, and in reportMediationRequest they are also
 * reported, rather than thrown.
 */
package cj.mobile.blk;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

public final class MediationReporter {

    public static void reportMediationRequest(
        String location,
        String mediationRequestId,
        AdAdapter adapter,
        AdLoadParams adLoadParams,
        AdData adData,
        Map<String, Object> extService) {
        try {
            AdLoadParams finalAdLoadParams = adLoadParams;
            if (adLoadParams != null) {
                // Writes into the caller's AdLoadParams object, so the id stays on it after the
                // call.
                adLoadParams.mediationRequestId = mediationRequestId;
                if (adapter != null) {
                    adapter.getAdapterName();
                    adapter.getPlatformId();
                }
            }

            // Computed before the callback is built, so the lambda captures a fixed value.
            int adType = resolveAdType(adLoadParams, adData, adapter);

            ErrorReporter.report(
                location,
                "",
                adData,
                finalAdLoadParams,
                reportData -> fillReportJson(
                    mediationRequestId,
                    adapter,
                    adLoadParams,
                    adData,
                    extService,
                    adType,
                    reportData
                )
            );
        } catch (Throwable e) {
            Logger2.error(e);
            ErrorReporter.report(e);
        }
    }

    public static void fillReportJson(
        String mediationRequestId,
        AdAdapter adapter,
        AdLoadParams adLoadParams,
        AdData adData,
        Map<String, Object> extService,
        int adType,
        Object data) {

        // Data that is not a ReportData is ignored, and nothing is written.
        if (data instanceof ReportData) {
            ReportData reportData = (ReportData) data;
            String json;
            try {
                JSONObject jsonObject = new JSONObject();

                // A null mediationRequestId passed to JSONObject.put removes the key, so the field
                // is then absent.
                jsonObject.put("mediation_request_id", mediationRequestId);

                // ad_type is written only when positive, so 0 means unknown and the key is left
                // out.
                if (adType > 0) {
                    jsonObject.put("ad_type", adType);
                }

                if (adapter != null) {
                    jsonObject.put("adapter_name", adapter.getAdapterName());
                    jsonObject.put("platform_id", adapter.getPlatformId());
                    jsonObject.put("bid_price", adapter.getBidPrice());
                    jsonObject.put("head_bidding", adapter.isHeadBidding());

                    if (adapter instanceof AdBase) {
                        try {
                            if (!TextUtils.isEmpty("")) {
                                jsonObject.put("third_slot_id", "");
                            }
                            if (!TextUtils.isEmpty("")) {
                                jsonObject.put("third_app_id", "");
                            }
                        } catch (Exception ignored) {
                            Logger2.error(ignored);
                        }
                    }
                }

                // Extra entries are put last, so an entry whose key matches a field above replaces
                // that field.
                if (extService != null) {
                    for (Map.Entry<String, Object> entry : extService.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }

                json = jsonObject.toString();
            } catch (Throwable throwable) {
                Logger2.error(throwable);
                // If building the JSON fails, the report still gets an empty object instead of a
                // partial one.
                json = "{}";
            }
            reportData.reportJson = json;
            if (adType > 0) {
                ((ExtendedReportData) reportData).adIndex = String.valueOf(adType);
            }

        }


    }

    /**
     * Picks the first positive ad type: first the load params passed in, then those stored on
     * adData, otherwise 0. For example, adLoadParams.adType 0 with adData.adLoadParams.adType 3
     * gives 3.
     */
    public static int resolveAdType(
        AdLoadParams adLoadParams,
        AdData adData,
        AdAdapter adapter) {

        if (adLoadParams != null && adLoadParams.adType > 0) {
            return adLoadParams.adType;
        }

        if (adData != null && adData.adLoadParams.adType > 0) {
            return adData.adLoadParams.adType;
        }

        if (adapter instanceof AdBase) {
        }

        return 0;
    }
}
