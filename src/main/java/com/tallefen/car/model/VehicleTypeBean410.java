/*
 * Carries a response whose data is a list of VehicleTypeData410 entries, with the other response
 * fields inherited from BaseResponse.
 */
package com.tallefen.car.model;

import java.io.Serializable;
import java.util.List;

public class VehicleTypeBean410 extends BaseResponse implements Serializable {

    private List<VehicleTypeData410> data;

    public List<VehicleTypeData410> getData() {
        return data;
    }

    public void setData(List<VehicleTypeData410> data) {
        this.data = data;
    }
}
