// Stand-in server part: the in-memory economy behind MoneyAPI; balances stop at a maximum, as economy plug-ins do.
package standin;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Economy {
    public static final BigDecimal MAX_BALANCE = new BigDecimal("10000000000000");
    private final Map<UUID, BigDecimal> balances = new HashMap<>();
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    /** The console's "economy on|off". */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BigDecimal getBalance(UUID player) {
        return balances.getOrDefault(player, BigDecimal.ZERO);
    }

    /** Adds the amount; a balance past the maximum stays at the maximum. */
    public void deposit(UUID player, BigDecimal amount) {
        if (!enabled) throw new IllegalStateException("The economy is disabled");
        balances.put(player, getBalance(player).add(amount).min(MAX_BALANCE));
    }
}
