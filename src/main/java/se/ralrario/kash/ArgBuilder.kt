package se.ralrario.kash

/**
 * A convenience class to create command args.
 */
interface ArgBuilder {

    /**
     * Adds a positional subcommand to the args.
     */
    fun subcommand(c: String)

    /**
     * Adds an option [flag] to the args.
     *
     * If [active] is true, the [flag] will be added to the args otherwise nothing happens.
     */
    fun option(flag: String, active: Boolean)

    /**
     * Adds an option [flag] and [value] to the args.
     *
     * If [value] is null only the flag is added to the args.
     */
    fun option(flag: String, value: String?)

    /**
     * Adds an option [flag] and [values] to the args.
     *
     * If [values] is empty only the flag is added to the args.
     */
    fun option(flag: String, values: Iterable<String>)

    /**
     * Adds an option [flag] and [value] to the args using the '=' character as a delimiter (e.g. `-X--msg=hello`),
     * if [value] is null only the [flag] is added to the args (without a trailing '=' character).
     */
    fun optionWithEqualSign(flag: String, value: String?)

    /**
     * Adds a [positional] to the args.
     */
    fun positional(arg: String?)

    /**
     * Adds a [positional] to the args.
     */
    fun positional(arg: Int)

    /**
     * Adds a [positional] to the args.
     */
    fun positional(arg: Double)

    /**
     * Adds a [positional] collection to the args
     */
    fun positional(args: Iterable<String>)

    /**
     * Adds a [positional] array to the args.
     */
    fun positional(args: Array<out String>)
}
