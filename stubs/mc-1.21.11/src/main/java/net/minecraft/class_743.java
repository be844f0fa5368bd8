// Stand-in for Minecraft 1.21.11's keyboard movement input (class_743): reads the options' movement keys.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 options;

    public class_743(class_315 options) {
        this.options = options;
    }

    public void method_3129() {
        field_54155 = new class_10185(options.field_1894.method_1434(), options.field_1881.method_1434(),
                options.field_1913.method_1434(), options.field_1849.method_1434(), options.field_1903.method_1434(),
                options.field_1832.method_1434(), options.field_1867.method_1434());
        float forward = (field_54155.comp_3159() ? 1 : 0) - (field_54155.comp_3160() ? 1 : 0);
        float sideways = (field_54155.comp_3161() ? 1 : 0) - (field_54155.comp_3162() ? 1 : 0);
        field_55868 = new class_241(sideways, forward).method_35581();
    }

    /** One input tick, as the player's tick runs it: the keys, then the vector copied into the fields the host moves by. */
    public void tick() {
        method_3129();
        field_3905 = field_55868.field_1342;
        field_3907 = field_55868.field_1343;
        field_3904 = field_54155.comp_3163();
        field_3903 = field_54155.comp_3164();
    }
}
