package com.tallefen.car.model;

/**
 * Reply of the Bluetooth data upload and download calls; only state and message are sent back.
 */
public class BTDataRes extends BaseResponse {
}
