/*
 * BaseResponse subclass whose payload is a list of Firm records, passed through unprocessed.
 */
package com.tallefen.car.model;

import java.util.List;

public class FirmResponse extends BaseResponse {

    private List<Firm> data;

    public List<Firm> getData() {
        return data;
    }

    public void setData(List<Firm> data) {
        this.data = data;
    }

}
