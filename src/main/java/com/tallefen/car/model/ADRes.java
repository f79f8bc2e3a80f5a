package com.tallefen.car.model;

/**
 * Reply of the vendor advertisement query; only state and message are read.
 */
public class ADRes extends BaseResponse {
}
