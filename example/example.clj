;; Registers the config file named on the command line and prints two of its values.
(require '[com.renlevel.configurator :as config])

(config/register-config (first *command-line-args*))
(println "name:" (config/get :name))
(println "port:" (config/get :port))
(println "config-version:" (config/config-version))
;; Ends the agent threads that register-config used, so the JVM exits.
(shutdown-agents)
