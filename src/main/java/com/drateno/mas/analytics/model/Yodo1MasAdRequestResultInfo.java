package com.drateno.mas.analytics.model;

public class Yodo1MasAdRequestResultInfo {
    public String mediationName;
    public String adResult;
    public String mediationUnitId;
    public long adDuration;
    public String adErrorCode;
    public String adErrorMessage;

    public static class Yodo1MasWaterfallInfo {
        public String adNetwork;
        public String mediation;
        public long duration;
        public String result;
        public String placement_id;
        public String errorCode;
        public String errorMessage;
    }
}
