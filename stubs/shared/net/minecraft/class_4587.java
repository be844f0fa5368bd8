// Stand-in for Minecraft's matrix stack (class_4587): a stack of pose entries.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665());
    }

    public void method_22903() {
        class_4665 top = new class_4665();
        top.method_66521(stack.peek());
        stack.push(top);
    }

    public void method_22909() {
        stack.pop();
    }

    public class_4665 method_23760() {
        return stack.peek();
    }

    /** One pose entry. */
    public static class class_4665 {
        /**
         * Holds only a position matrix; the game's pose entry also carries a normal matrix.
         */
        public final Matrix4f matrix = new Matrix4f();

        public void method_66521(class_4665 other) {
            matrix.set(other.matrix);
        }
    }
}
