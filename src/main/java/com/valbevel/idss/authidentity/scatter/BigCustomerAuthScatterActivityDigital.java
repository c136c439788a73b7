/*
 * A subclass that inherits every behavior of the scatter verification activity unchanged.
 */
package com.valbevel.idss.authidentity.scatter;

public class BigCustomerAuthScatterActivityDigital extends BigCustomerAuthScatterActivity {

}
