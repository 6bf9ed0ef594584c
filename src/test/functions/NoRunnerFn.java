/*
 * Implements ZCFunction without a runner, producing METHOD_NOT_FOUND.
 */
import com.catalyst.basic.ZCFunction;

public class NoRunnerFn implements ZCFunction {
}
