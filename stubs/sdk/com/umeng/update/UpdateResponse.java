/*
 * Stand-in for the update SDK's answer to a check (see UmengUpdateAgent). There is no update
 * service here, so no answer carries an update.
 */
package com.umeng.update;

public class UpdateResponse {
}
