package com.drateno.mas.helper.model;

public class Yodo1MasRegionDetail {
    public String countryCode;
}
