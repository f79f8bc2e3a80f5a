/*
 * Adds to BaseResponse a single ServerAvaBean payload, null until setData runs.
 */
package com.tallefen.car.model;

public class ServerAvaResponse extends BaseResponse {

    private ServerAvaBean data;

    public ServerAvaBean getData() {
        return data;
    }

    public void setData(ServerAvaBean data) {
        this.data = data;
    }
}
