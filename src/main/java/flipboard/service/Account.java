package flipboard.service;

public class Account {
}
