/*
 * Subclasses ChoiceActivity without adding or overriding anything of its own.
 */
package com.valbevel.idss;

public class ChoiceActivityDigital extends ChoiceActivity {
}
