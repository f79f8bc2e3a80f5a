// Stand-in for the Umeng update SDK's UpdateResponse: the update found (never any here).
package com.umeng.update;

public class UpdateResponse {
}
