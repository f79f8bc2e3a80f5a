/*
 * A BaseResponse whose payload is one CheckUeData object in data.
 */
package com.tallefen.car.model;

public class CheckUeResponse extends BaseResponse{
   private CheckUeData data;

    public CheckUeData getData() {
        return data;
    }

    public void setData(CheckUeData data) {
        this.data = data;
    }
}
