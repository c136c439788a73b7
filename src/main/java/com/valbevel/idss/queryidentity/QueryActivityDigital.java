/*
 * Subclass that reuses the query entry screen unchanged under a separate activity class.
 */
package com.valbevel.idss.queryidentity;

public class QueryActivityDigital extends QueryActivity {

}
