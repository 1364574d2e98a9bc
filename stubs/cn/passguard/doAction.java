// Stand-in for the PassGuard secure keyboard SDK's cn.passguard.doAction callback.
package cn.passguard;

/**
 * An action PassGuardEdit runs when its keyboard shows or hides.
 */
public interface doAction {
    void doActionFunction();
}
