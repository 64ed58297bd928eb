/*
 * Declares an empty class that holds no state or behaviour.
 */
package org.weldero.exchange;

public class ExchangeForm {
}
