package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;

/**
 * A path method applied to what its left operand yields.
 */
abstract class ParsedMethod extends ParsedExpression {

    ParsedExpression leftOperand;

    /** The result type of the left side; 6 means it yields attributes. */
    int targetType;

    ParsedMethod(ParsedExpression leftOperand, int dotResultType) {
        this.leftOperand = leftOperand;
        this.targetType = dotResultType;
    }

    void reportInvalidParamCount(String methodName) throws WattExpressionException {
        // Always throws, so nothing after a call to it runs.
        throw new WattExpressionException(methodName + "() takes exactly one parameter");
    }
}
