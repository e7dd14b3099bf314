/*
 * Empty abstract base that the data classes extend. It declares no members.
 */
package com.sydefen.custom.data;

public abstract class CoreObject {
}
