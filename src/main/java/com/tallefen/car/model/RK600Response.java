/*
 * Adds to BaseResponse a list of RK600Json device entries, null until setData is called.
 */
package com.tallefen.car.model;

import java.util.List;

public class RK600Response extends BaseResponse {

    private List<RK600Json> data;

    public List<RK600Json> getData() {
        return data;
    }

    public void setData(List<RK600Json> data) {
        this.data = data;
    }
}
